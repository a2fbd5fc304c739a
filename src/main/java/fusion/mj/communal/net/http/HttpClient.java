/*
 * Holds what a call needs: a dispatcher, a recount value, a logger, a BasicNetwork over
 * HurlRequest and a cancel flag. Builder supplies the defaults of 3, a new Dispatcher and HttpLog.
 * The constructor copies these, so later Builder changes do not reach a built client. newCall
 * pairs this client with a Request in a RealCall.
 */
package fusion.mj.communal.net.http;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class HttpClient  implements Call.Factory {
   boolean isCanceled = false;
   /**
    * The network is fixed here and cannot be replaced through Builder.
    */
   private Network network = new BasicNetwork(new HurlRequest());
   Dispatcher mDispatcher;
   int recount;
   private ILog log;
    public HttpClient(Builder builder) {
         mDispatcher = builder.dispatcher;
         recount = builder.recount;
        log = builder.log;
    }

    public void setContext(Context context) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        sslContext.init(null,null,null);
    }

    @Override
    public Call newCall(Request request) {
        return new RealCall(this,request);
    }

    public Dispatcher dispatcher() {
        return mDispatcher;
    }

    public int getRecount() {
        return recount;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public Network getNetwork() {
        return network;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public ILog getLog() {
        return log;
    }

    public static final class Builder{
        int recount = 3;
        /**
         * Each Builder makes its own Dispatcher unless dispatcher() replaces it.
         */
        Dispatcher dispatcher = new Dispatcher();
        private ILog log = new HttpLog();

        public Builder dispatcher(Dispatcher dispatcher) {
            this.dispatcher = dispatcher;
            return this;
        }

        public Builder setReCount(int recount){
            this.recount = recount;
            return this;
        }

        public Builder setLog(ILog log){
            this.log = log;
            return this;
        }
       public HttpClient build(){
            return new HttpClient(this) ;
       }
    }
}
