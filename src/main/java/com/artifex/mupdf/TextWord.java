package com.artifex.mupdf;

import android.graphics.RectF;

public class TextWord
        extends RectF
{
    // text of the word
    public String a = new String();

    // appends a character and grows the bounds to cover it
    public void a(TextChar tc)
    {
        super.union(tc);
        a = a.concat(new String(new char[] { tc.c }));
    }
}
