package com.artifex.mupdf;

import android.graphics.RectF;

public class TextWord
        extends RectF
{
    // text of the word
    public String text = new String();

    // appends a character and grows the bounds to cover it
    public void add(TextChar tc)
    {
        super.union(tc);
        text = text.concat(new String(new char[] { tc.c }));
    }
}
