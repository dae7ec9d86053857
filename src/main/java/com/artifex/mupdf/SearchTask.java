package com.artifex.mupdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Handler;

import org.geometerplus.zlibrary.ui.androidfly.R;

public abstract class SearchTask
{
	final AlertDialog.Builder d;
	private final Context a;
	final MuPDFCore b;
	private AsyncTask<Void, Integer, SearchTaskResult> e;
	final Handler c;

	public SearchTask(Context context, MuPDFCore core)
	{
		this.a = context;
		this.b = core;
		this.c = new Handler();
		this.d = new AlertDialog.Builder(context);
	}

	// Cancels the running search, if any.
	public void a()
	{
		if (e != null)
		{
			e.cancel(true);
			e = null;
		}
	}

	// Called with the first page that contains the searched text.
	protected abstract void a(SearchTaskResult result);

	// Searches page by page in the given direction, starting after the last hit or at the displayed page.
	public void a(final String text, final int direction, int displayPage, int searchPage)
	{
		if (b != null)
		{
			a();
			final int startPage = searchPage == -1 ? displayPage : searchPage + direction;
			final ProgressDialogX progressDialog = new ProgressDialogX(this.a);
			progressDialog.setProgressStyle(1);
			progressDialog.setTitle(this.a.getString(R.string.searching_));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					SearchTask.this.a();
				}
			});
			progressDialog.setMax(b.countPages());
			e = new AsyncTask<Void, Integer, SearchTaskResult>()
			{
				protected SearchTaskResult a(Void... params)
				{
					for (int index = startPage; (index >= 0) && (index < SearchTask.this.b.countPages()) && (!isCancelled()); index += direction)
					{
						publishProgress(new Integer[] { Integer.valueOf(index) });
						RectF[] searchHits = SearchTask.this.b.searchPage(index, text);
						if ((searchHits != null) && (searchHits.length > 0)) {
							return new SearchTaskResult(text, index, searchHits);
						}
					}
					return null;
				}

				protected void a(SearchTaskResult result)
				{
					progressDialog.cancel();
					if (result != null)
					{
						SearchTask.this.a(result);
					}
					else
					{
						SearchTask.this.d.setTitle(SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurences_found);

						AlertDialog alert = SearchTask.this.d.create();
						alert.setButton(-1, "确定", (DialogInterface.OnClickListener)null);
						alert.show();
					}
				}

				protected void a(Integer... values)
				{
					progressDialog.setProgress(values[0].intValue());
				}

				protected SearchTaskResult doInBackground(Void... params)
				{
					return a(params);
				}

				protected void onCancelled()
				{
					progressDialog.cancel();
				}

				protected void onPostExecute(SearchTaskResult result)
				{
					a(result);
				}

				protected void onPreExecute()
				{
					super.onPreExecute();
					SearchTask.this.c.postDelayed(new Runnable()
					{
						public void run()
						{
							if (!progressDialog.isCancelled())
							{
								progressDialog.show();
								progressDialog.setProgress(startPage);
							}
						}
					}, 200L);
				}

				protected void onProgressUpdate(Integer... values)
				{
					a(values);
				}

			};
			e.execute(new Void[0]);
		}
	}
}
