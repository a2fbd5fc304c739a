/*
 * Relays network results to listeners through a given executor. Each callback is wrapped in a
 * Runnable and handed to that executor, so the wrapped listener runs where the executor runs its
 * tasks and not on the calling thread. HttpRequestManager passes the main-thread executor.
 */
package fusion.mj.communal.net.http;

import java.util.concurrent.Executor;

class MainResponseListener implements ResponseListener<String>, ResponseErrorListener {

        private final Executor mainExecutor;
        private final ResponseErrorListener responseErrorListener;
        private final ResponseListener<String> responseListener;

        /**
         * 接口使用，以保证网络回调在主线程进行操作
         */
        public MainResponseListener(ResponseListener<String> responseListener
                , ResponseErrorListener responseErrorListener
                , Executor mainExecutor) {
            this.responseErrorListener = responseErrorListener;
            this.responseListener = responseListener;
            this.mainExecutor = mainExecutor;
        }

        @Override
        public void onErrorResponse(final Exception error) {
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Neither wrapped listener is null-checked before it is called, so both must
                    // be set.
                    responseErrorListener.onErrorResponse(error);
                }
            });

        }

        @Override
        public void onResponse(final String response) {
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    responseListener.onResponse(response);
                }
            });
        }
}
