/*
 * Express login needs no credentials: it sends only the express login API method to the server,
 * and its parameter check always passes.
 */
package com.obterex.sdk.account;

public final class ExpressLoginManager extends LoginManager {

    private static final String LOG_TAG = ExpressLoginManager.class.getSimpleName();

    public ExpressLoginManager() {
        this.accountType = ObterexAccountType.Express;
    }

    @Override
    protected void login() {
        requestParams.put("method", accountType.getLoginApi());
        loginFromServer();
    }

    @Override
    protected boolean isLoginParamsValid() {
        return true;
    }

}
