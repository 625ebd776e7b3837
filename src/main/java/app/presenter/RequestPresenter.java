/*
 * Sends two kinds of credit submission through CreditApiProxy.INSTANCE and reports each outcome to
 * the attached View2. Each public method starts one request, and its callback checks the view for
 * null before calling the success or failure method that belongs to that request.
 */
package app.presenter;

import api.CreditApiProxy;

import base.MvpBasePresenter;

import http.HttpCallback;
import http.HttpError;

import org.json.JSONObject;

/**
 * 资料填写完成提交或未提交第一次提交申请
 */
public class RequestPresenter extends MvpBasePresenter<RequestPresenter.View2> {
    /**
     * Callbacks come in two pairs. The submit pair answers sendRequestWithParams, and the request
     * pair answers sendRequest.
     */
    public interface View2 {
        /**
         * 资料填写完成提交成功
         */
        void onSubmitSuccess();

        /**
         * 资料填写完成提交失败
         */
        void onSubmitFailed(String msg);

        /**
         * 资料填写完成未提交第一次，提交申请成功
         */
        void onRequestSuccess();

        /**
         * 资料填写完成未提交第一次，提交申请失败
         */
        void onRequestFailed(String msg);
    }

    public RequestPresenter(View2 view) {
        super(view);
    }

    /**
     * 提交申请
     *
     * @param params 请求参数
     */
    public void sendRequest(String params) {
        // The params string is forwarded unchanged, and the returned JSONObject is ignored on
        // success.
        CreditApiProxy.INSTANCE.requestCredit(params, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // When getView returns null at callback time, the result is dropped without
                // notifying anyone.
                if (getView() != null) {
                    getView().onRequestSuccess();
                }
            }

            @Override
            public void onFailed(HttpError error) {
                if (getView() != null) {
                    getView().onRequestFailed(error.getMessage());
                }
            }
        });
    }

    /**
     * 资料填写完成第一次提交申请
     */
    public void sendRequestWithParams(String esignCode, String banks, String operatorId, String contact, String wechatId) {
        // The five values are passed in this order to CreditApiProxy.request. Outcomes go to the
        // submit pair of callbacks, not the request pair.
        CreditApiProxy.INSTANCE.request(esignCode, banks, operatorId, contact, wechatId, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (null != getView()) {
                    getView().onSubmitSuccess();
                }
            }

            @Override
            public void onFailed(HttpError error) {
                if (null != getView()) {
                    // The view receives only the HttpError message text, not the error object.
                    getView().onSubmitFailed(error.getMessage());
                }
            }
        });
    }
}
