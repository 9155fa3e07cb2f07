package com.ixlerel.dev14581.app648897;

import android.os.AsyncTask;

/**
 * Base of every track-info lookup, so that one field can hold and cancel whichever runs.
 * Results arrive on the UI thread; a cancelled task delivers nothing.
 */
abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {
}
