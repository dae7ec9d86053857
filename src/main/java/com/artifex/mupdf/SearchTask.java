/*
 * Runs a text search over the document's pages on a background AsyncTask, one page at a time in
 * the given direction, and passes the first page with hits to the subclass through onTextFound. A
 * progress dialog tracks the page index being searched, and cancelling it stops the task. search
 * calls stop first, so each SearchTask has at most one running search. When no page matches, an
 * alert is shown instead, titled "not found" if SearchTaskResult.get() is null and "no further
 * occurrences" otherwise.
 */
package com.artifex.mupdf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;

import org.geometerplus.zlibrary.ui.androidfly.R;

public abstract class SearchTask
{
	final AlertDialog.Builder alertBuilder;
	private final Context context;
	final MuPDFCore core;
	/**
	 * The current search, or null once stop has run.
	 */
	private AsyncTask<Void, Integer, SearchTaskResult> task;
	final Handler handler;

	public SearchTask(Context context, MuPDFCore core)
	{
		this.context = context;
		this.core = core;
		// A no-argument Handler binds to the constructing thread's Looper, so this object must be
		// built on the UI thread where the delayed dialog show is posted.
		this.handler = new Handler();
		// One builder is reused for every search; its title is set again before each alert.
		this.alertBuilder = new AlertDialog.Builder(context);
	}

	// Cancels the running search, if any.
	public void stop()
	{
		if (task != null)
		{
			task.cancel(true);
			task = null;
		}
	}

	// Called with the first page that contains the searched text.
	protected abstract void onTextFound(SearchTaskResult result);

	// Searches page by page in the given direction, starting after the last hit or at the displayed page.
	public void search(final String text, final int direction, int displayPage, int searchPage)
	{
		if (core != null)
		{
			stop();
			// A searchPage of -1 means there is no previous hit, so the search starts at the
			// displayed page; otherwise it starts one step past the last hit, e.g. searchPage 4
			// with direction -1 gives 3.
			final int startPage = searchPage == -1 ? displayPage : searchPage + direction;
			final ProgressDialogX progressDialog = new ProgressDialogX(this.context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(this.context.getString(R.string.searching_));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					SearchTask.this.stop();
				}
			});
			// Progress is the page index itself, not a count of pages done, so a backward search
			// moves the bar down.
			progressDialog.setMax(core.countPages());
			task = new AsyncTask<Void, Integer, SearchTaskResult>()
			{
				protected SearchTaskResult findText(Void... params)
				{
					// The loop stops on leaving the range 0 to countPages()-1 or when cancelled,
					// checking both before each page.
					for (int index = startPage; (index >= 0) && (index < SearchTask.this.core.countPages()) && (!isCancelled()); index += direction)
					{
						publishProgress(index);
						RectF[] searchHits = SearchTask.this.core.searchPage(index, text);
						if ((searchHits != null) && (searchHits.length > 0)) {
							return new SearchTaskResult(text, index, searchHits);
						}
					}
					return null;
				}

				protected void showResult(SearchTaskResult result)
				{
					progressDialog.cancel();
					if (result != null)
					{
						SearchTask.this.onTextFound(result);
					}
					else
					{
						// SearchTaskResult.get() tells apart a first search with no hit from a
						// repeated search that has run past the last hit.
						SearchTask.this.alertBuilder.setTitle(SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurences_found);

						AlertDialog alert = SearchTask.this.alertBuilder.create();
						alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener)null);
						alert.show();
					}
				}

				protected void showProgress(Integer... values)
				{
					progressDialog.setProgress(values[0]);
				}

				// Runs off the UI thread; publishProgress calls here reach showProgress on the UI
				// thread through onProgressUpdate.
				protected SearchTaskResult doInBackground(Void... params)
				{
					return findText(params);
				}

				// After cancel, this runs instead of onPostExecute, so neither onTextFound nor the
				// alert is reached.
				protected void onCancelled()
				{
					progressDialog.cancel();
				}

				protected void onPostExecute(SearchTaskResult result)
				{
					showResult(result);
				}

				protected void onPreExecute()
				{
					super.onPreExecute();
					// Showing the dialog 200 ms later keeps it from flashing when the hit is on a
					// nearby page.
					SearchTask.this.handler.postDelayed(new Runnable()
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
					showProgress(values);
				}

			};
			task.execute();
		}
	}
}
