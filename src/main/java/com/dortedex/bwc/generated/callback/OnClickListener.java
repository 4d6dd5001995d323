/*
 * Forwards each click on a view to the shared Listener together with the source id fixed at
 * construction, so one listener can serve several click sources and tell them apart.
 */
package com.dortedex.bwc.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callerView) {
        mListener._internalCallbackOnClick(mSourceId, callerView);
    }

    public static  interface Listener {
        void _internalCallbackOnClick(int sourceId, android.view.View view);
    }
}
