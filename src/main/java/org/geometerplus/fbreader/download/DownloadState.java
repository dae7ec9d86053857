/*
 * The four states of a download; no transitions between them are defined here.
 */
package org.geometerplus.fbreader.download;

public enum DownloadState {
	Initialize, Show, Download, None
}
