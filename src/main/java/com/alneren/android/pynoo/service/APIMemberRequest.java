/*
 * Builds and sends the member-account calls of the API: login, registration and its verification
 * codes, login and fund password changes, security questions, balance and trading history, and
 * bank card and Alipay bindings. Every method follows one pattern. It fills a new JSONObject with
 * the fields its endpoint takes, catches and prints any JSONException, picks an isSigned flag, and
 * hands the endpoint path, HTTP method, flag, params and the caller's callback to
 * ICHttpManager.getInstance(aContext) through request or requestV2. Nothing is returned and no
 * state is kept here, so replies reach only aCallback. Calls that act for the current member read
 * member_id and session_id from Member.getInstance(aContext) when they run.
 */
package com.alneren.android.pynoo.service;

import android.content.Context;

import com.alneren.android.pynoo.models.Member;
import com.alneren.android.pynoo.utils.RSAUtil;
import com.alneren.android.pynoo.utils.UtilsMD5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods that share no fields, so each call stands alone and the class needs no
 * instance; any order between calls is up to the caller.
 */
public class APIMemberRequest {

    /**
     * 登录
     *
     * @param aContext
     * @param aMobile
     * @param aPassWord
     */
    public static void doLogin_v2(Context aContext, String aMobile, String aPassWord, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        // params is assigned before the first put, so it is never null when the request is sent. A
        // JSONException from a put is only printed, and the request still goes out with the keys
        // added before the failure.
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("username", aMobile);
            // Only the value from UtilsMD5.Md5 is placed in params, never the password as typed.
            params.put("password", UtilsMD5.Md5(aPassWord));
            // The token is produced by RSAUtil.pynooToken(aContext), the same helper that
            // getRegisterVerifyCode and getVerifyCodeByRepwd use for their token key.
            params.put("token", RSAUtil.pynooToken(aContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        // The result is not returned here; aCallback receives whatever ICHttpManager hands it for
        // this GET sent through requestV2.
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/doLogin_v2", ICHttpManager.HttpMethod.HTTP_METHOD_GET, isSigned, params, aCallback);
    }

    /**
     * Sends the same mobile and verifycode pair as checkRegVerifyCode_V2. The two differ only in
     * endpoint path and in using request rather than requestV2.
     */
    public static void checkRegVerifyCode(Context aContext, String aMobile, String aVerifyCode, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("mobile", aMobile);
            params.put("verifycode", aVerifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMember/checkregverifycode", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * Same payload as checkRegVerifyCode, but sent through requestV2 to the _V2 path.
     */
    public static void checkRegVerifyCode_V2(Context aContext, String aMobile, String aVerifyCode, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("mobile", aMobile);
            params.put("verifycode", aVerifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/checkRegVerifyCode_V2", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * Same mobile and verifycode payload as the registration checks, sent to the password-reset
     * path. The key here is verifycode, while the fund password calls further down send
     * verify_code, and the server sees each key exactly as spelled.
     */
    public static void checkVerifyCodeByRepwd(Context aContext, String aMobile, String aVerifyCode, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("mobile", aMobile);
            params.put("verifycode", aVerifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMember/checkVerifyCodeByRepwd", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 获取注册验证码
     *
     * @param aContext
     * @param aMobile
     */
    public static void getRegisterVerifyCode(Context aContext, String aMobile, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("mobile", aMobile);
            // The same mobile plus pynooToken pair is sent by getVerifyCodeByRepwd. This one goes
            // as GET and that one as POST, so the two must not be merged without keeping the
            // method per endpoint.
            params.put("token", RSAUtil.pynooToken(aContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMember/getRegVerifyCode", ICHttpManager.HttpMethod.HTTP_METHOD_GET, isSigned, params, aCallback);
    }

    /**
     * 获取修改密码验证码
     *
     * @param aContext
     * @param aMobile
     */
    public static void getVerifyCodeByRepwd(Context aContext, String aMobile, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("mobile", aMobile);
            params.put("token", RSAUtil.pynooToken(aContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        // POST, unlike getRegisterVerifyCode, which sends the same two keys with GET.
        ICHttpManager.getInstance(aContext).request("ApiMember/getVerifyCodeByRepwd", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }


    /**
     * 资金明细列表
     *
     * @param aContext
     * @param aPageIndex
     * @param aPageSize
     */
    public static void tradingList(Context aContext, int aPageIndex, int aPageSize, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // Both values go out as JSON numbers. For example, aPageIndex 2 and aPageSize 20 give
            // {"pageindex":2,"pagesize":20}. This method adds no bounds check, so zero or negative
            // values are sent as given.
            params.put("pageindex", aPageIndex);
            params.put("pagesize", aPageSize);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Signed. In this class the calls with isSigned true (tradingList, advanceAccounts,
        // checkBankAccount, deleteBankAccount, deleteAlipayAccount) put no member_id or session_id
        // into params, while the unsigned member calls add both.
        boolean isSigned = true;
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/tradingList", ICHttpManager.HttpMethod.HTTP_METHOD_GET, isSigned, params, aCallback);
    }

    /**
     * 注册
     *
     * @param aContext
     * @param aUserName
     * @param aPassWord
     * @param aMobile
     * @param aVerifyCode
     */
    public static void doRegister_V3(Context aContext, String aUserName, String aPassWord, String aMobile, String aVerifyCode, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("username", aUserName);
            // aPassWord is put exactly as passed, unlike doLogin_v2, which sends UtilsMD5.Md5 of
            // the password. Whatever form the caller supplies is what is sent.
            params.put("password", aPassWord);
            params.put("mobile", aMobile);
            params.put("verifycode", aVerifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/doRegister_V3", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 用老用户账号注册
     *
     * @param aContext
     * @param aMemberID
     * @param aUserName
     * @param aPassWord
     * @param aVerifyCode
     */
    public static void doRegisterByOldUser_V3(Context aContext, String aMemberID, String aUserName,
                                              String aPassWord, String aVerifyCode, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // member_id comes from the aMemberID argument rather than from
            // Member.getInstance(aContext), so the caller names the account. No mobile key is
            // sent, unlike doRegister_V3.
            params.put("member_id", aMemberID);
            params.put("username", aUserName);
            params.put("password", aPassWord);
            params.put("verifycode", aVerifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/doRegisterByOldUser_V3", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 重置密码
     *
     * @param aMobile
     * @param aPassWord
     * @param aToken
     */
    public static void doEditPwd_V2(Context aContext, String aMobile, String aPassWord, String aToken, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("mobile", aMobile);

            // password and password2 always carry the same value, so callers supply the new
            // password once. Like doRegister_V3, it is sent without UtilsMD5.Md5.
            params.put("password", aPassWord);
            params.put("password2", aPassWord);

            // The token is the caller's aToken, not RSAUtil.pynooToken, so it must be obtained
            // before this call.
            params.put("token", aToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/doEditPwd_V2", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 查看资金账户余额
     *
     * @param aContext
     * @param aCallback
     */
    public static void advanceAccounts(Context aContext, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        // No try block is needed because nothing is put. The empty object is still passed, so the
        // manager gets a non-null params.
        JSONObject params = new JSONObject();
        boolean isSigned = true;
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/advanceAccounts", ICHttpManager.HttpMethod.HTTP_METHOD_GET, isSigned, params, aCallback);
    }

    /**
     * 获取提现绑定的银行卡
     *
     * @param aContext
     */
    public static void getBankCard_V2(Context aContext, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // Member.getInstance(aContext) is read once per field when this method runs, so these
            // values are what the request carries even if the member changes later.
            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/getBankCard_V2", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }


    /**
     * 校验银行账号
     *
     * @param aContext
     * @param aBankAccount
     */
    public static void checkBankAccount(Context aContext, String aBankAccount, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // Only bank_account is sent. As a signed call, it adds no member or session keys.
            params.put("bank_account", aBankAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = true;
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/checkBankAccount", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 提现绑定银行卡
     *
     * @param aContext
     * @param aBankName
     * @param aBankId
     */
    public static void doBankCardBinding_V2(Context aContext, String aBankName, String aBankId,
                                            String aName, String aOpenBankName, String aBankArea,
                                            ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // member_id and session_id come first, then the card fields.
            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);

            // Parameter order (aBankName, aBankId, aName, aOpenBankName, aBankArea) differs from
            // the key order here, and all five are Strings. Callers that swap two arguments still
            // compile but send the values under the wrong keys. aBankArea is sent under
            // open_bank_city.
            params.put("bank_name", aBankName);
            params.put("name", aName);
            params.put("bank_id", aBankId);
            params.put("open_bank_name", aOpenBankName);
            params.put("open_bank_city", aBankArea);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/doBankCardBinding_V2", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 修改提现绑定银行卡
     *
     * @param aContext
     * @param aBankName
     * @param aBankId
     */
    public static void doEditBankCard_V2(Context aContext, String aBankName, String aBankId,
                                         String aName, String aOpenBankName, String aBankArea,
                                         ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // Builds exactly the same keys as doBankCardBinding_V2 from the same parameter order.
            // Only the endpoint path differs.
            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);

            params.put("bank_name", aBankName);
            params.put("name", aName);
            params.put("bank_id", aBankId);
            params.put("open_bank_name", aOpenBankName);
            params.put("open_bank_city", aBankArea);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/doEditBankCard_V2", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 删除银行卡
     *
     * @param aContext
     * @param aBankId
     */
    public static void deleteBankAccount(Context aContext, String aBankId, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // Only bank_id is sent. As a signed call, it adds no member or session keys.
            params.put("bank_id", aBankId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = true;
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/deleteBankAccount", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 查看资金密码
     *
     * @param aContext
     */
    public static void doViewAdvance_V2(Context aContext, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // Sends only the member and session keys. The endpoint takes no other input from this
            // method.
            params.put("member_id", Member.getInstance(aContext).memberId);

            params.put("session_id", Member.getInstance(aContext).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/doViewAdvance_V2", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }


    /**
     * 获取修改资金密码验证码
     *
     * @param aContext
     * @param aMobile
     */
    public static void getVerifyCodeByEditAdvancePwd_V2(Context aContext, String aMobile, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("member_id", Member.getInstance(aContext).memberId);

            params.put("session_id", Member.getInstance(aContext).sessionId);
            params.put("mobile", aMobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        // Sent through request, not requestV2. In this class the choice between the two follows
        // each endpoint, not the _V2 suffix in its path; doEditAdvancePwd_V2 below also uses
        // request.
        ICHttpManager.getInstance(aContext).request("ApiMember/getVerifyCodeByEditAdvancePwd_V2", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 校验修改资金密码验证码
     *
     * @param aContext
     * @param aVerifyCode
     */
    public static void checkVerifyCodeByEditAdvancePwd(Context aContext, String aVerifyCode, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("member_id", Member.getInstance(aContext).memberId);

            params.put("session_id", Member.getInstance(aContext).sessionId);
            // The key is verify_code with an underscore, unlike the verifycode key of the
            // login-password and registration checks.
            params.put("verify_code", aVerifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMember/checkVerifyCodeByEditAdvancePwd", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 修改资金密码
     *
     * @param aContext
     * @param aOldPwd
     * @param aNewPwd
     */
    public static void doEditAdvancePwd_V2(Context aContext, String aOldPwd, String aNewPwd, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("member_id", Member.getInstance(aContext).memberId);

            params.put("session_id", Member.getInstance(aContext).sessionId);
            // Both old and new fund passwords go through UtilsMD5.Md5, the same form that
            // doCreateAdvancePwd_V2 and resetAdvancePwd send as advance_pwd.
            params.put("old_password", UtilsMD5.Md5(aOldPwd));
            params.put("new_password", UtilsMD5.Md5(aNewPwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMember/doEditAdvancePwd_V2", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 创建资金密码
     *
     * @param aContext
     * @param aPwd
     */
    public static void doCreateAdvancePwd_V2(Context aContext, String aPwd, String aName,
                                             String aQuestion1, String aAnswer1,
                                             String aQuestion2, String aAnswer2,
                                             String aQuestion3, String aAnswer3,
                                             ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("member_id", Member.getInstance(aContext).memberId);

            params.put("session_id", Member.getInstance(aContext).sessionId);
            params.put("name", aName);
            // The fund password is hashed before sending, and the plain aPwd is never put.
            params.put("advance_pwd", UtilsMD5.Md5(aPwd));

            // A question and answer pair is added only when its answer is non-empty; the question
            // itself is not checked. Answers "a", "" and "c" give an array of two objects, pairs 1
            // and 3, so array positions need not match question numbers. A null answer throws
            // NullPointerException from length(), which the JSONException catch does not stop, so
            // callers pass "" to skip a pair.
            JSONArray protectionInfo = new JSONArray();
            if (aAnswer1.length() > 0) {
                JSONObject qaItem1 = new JSONObject();
                qaItem1.put("question", aQuestion1);
                // The answer is hashed and the question text is sent as given.
                qaItem1.put("answer", UtilsMD5.Md5(aAnswer1));
                protectionInfo.put(qaItem1);
            }
            if (aAnswer2.length() > 0) {
                JSONObject qaItem2 = new JSONObject();
                qaItem2.put("question", aQuestion2);
                qaItem2.put("answer", UtilsMD5.Md5(aAnswer2));
                protectionInfo.put(qaItem2);
            }
            if (aAnswer3.length() > 0) {
                JSONObject qaItem3 = new JSONObject();
                qaItem3.put("question", aQuestion3);
                qaItem3.put("answer", UtilsMD5.Md5(aAnswer3));
                protectionInfo.put(qaItem3);
            }

            // The array is always put, even when no answer is filled, which sends
            // "protection_info":[].
            params.put("protection_info", protectionInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMember/doCreateAdvancePwd_V2", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 设置密保
     *
     * @param aContext
     * @param aPwd
     * @param aQuestion1
     * @param aAnswer1
     * @param aQuestion2
     * @param aAnswer2
     * @param aQuestion3
     * @param aAnswer3
     */
    public static void setProtectionQa(Context aContext, String aPwd, String aQuestion1, String aAnswer1
            , String aQuestion2, String aAnswer2, String aQuestion3, String aAnswer3, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("member_id", Member.getInstance(aContext).memberId);

            params.put("session_id", Member.getInstance(aContext).sessionId);
            // Same pair filtering and hashing as doCreateAdvancePwd_V2, with the hashed fund
            // password under advance_pwd and no name key.
            params.put("advance_pwd", UtilsMD5.Md5(aPwd));

            JSONArray protectionInfo = new JSONArray();
            if (aAnswer1.length() > 0) {
                JSONObject qaItem1 = new JSONObject();
                qaItem1.put("question", aQuestion1);
                qaItem1.put("answer", UtilsMD5.Md5(aAnswer1));
                protectionInfo.put(qaItem1);
            }
            if (aAnswer2.length() > 0) {
                JSONObject qaItem2 = new JSONObject();
                qaItem2.put("question", aQuestion2);
                qaItem2.put("answer", UtilsMD5.Md5(aAnswer2));
                protectionInfo.put(qaItem2);
            }
            if (aAnswer3.length() > 0) {
                JSONObject qaItem3 = new JSONObject();
                qaItem3.put("question", aQuestion3);
                qaItem3.put("answer", UtilsMD5.Md5(aAnswer3));
                protectionInfo.put(qaItem3);
            }

            params.put("protection_info", protectionInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMember/setProtectionQa", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 校验密保
     *
     * @param aContext
     * @param aQuestion
     * @param aAnswer
     */
    public static void checkQaByEditAdvancePwd(Context aContext, String aQuestion, String aAnswer, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("member_id", Member.getInstance(aContext).memberId);

            params.put("session_id", Member.getInstance(aContext).sessionId);
            params.put("question", aQuestion);
            // The answer is hashed with UtilsMD5.Md5, the same form in which setProtectionQa and
            // doCreateAdvancePwd_V2 send answers. The question is sent as given.
            params.put("answer", UtilsMD5.Md5(aAnswer));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMember/checkQaByEditAdvancePwd", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 校验资金密码
     *
     * @param aContext
     * @param aMd5Pwd 已经MD5过的资金密码
     */
    public static void checkAdvancePwd(Context aContext, String aMd5Pwd, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);
            // Put without hashing, unlike every other advance_pwd in this class. A value hashed
            // here again would not match the form those calls send.
            params.put("advance_pwd", aMd5Pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMember/checkAdvancePwd", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 重置资金密码
     *
     * @param aContext
     * @param verification
     * @param aPwd
     */
    public static void resetAdvancePwd(Context aContext, String verification, String aPwd, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);
            // The verification code goes out raw under verify_code, and the new fund password is
            // hashed under advance_pwd.
            params.put("verify_code", verification);
            params.put("advance_pwd", UtilsMD5.Md5(aPwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMember/resetAdvancePwd", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 支付宝绑定
     *
     * @param aContext
     * @param aAlipayId
     * @param aAlipayName
     */
    public static void doAilpayBinding(Context aContext, String aAlipayId, String aAlipayName, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);
            // The keys are spelled ailpay_id and ailpay_name. doEditAilpay uses the same spelling,
            // while deleteAlipayAccount sends alipay_id, and each key is sent exactly as written.
            params.put("ailpay_id", aAlipayId);
            params.put("ailpay_name", aAlipayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMember/doAilpayBinding", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 查看要绑定的支付宝
     *
     * @param aContext
     */
    public static void getAilpay(Context aContext, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            // Sends only the member and session keys.
            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMember/getAilpay", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

    /**
     * 编辑支付宝
     *
     * @param aContext
     * @param aAlipayId
     * @param aAlipayName
     */
    public static void doEditAilpay(Context aContext, String aAlipayId, String aAlipayName, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();

            params.put("member_id", Member.getInstance(aContext).memberId);
            params.put("session_id", Member.getInstance(aContext).sessionId);
            // Same keys and spelling as doAilpayBinding. Only the endpoint path differs.
            params.put("ailpay_id", aAlipayId);
            params.put("ailpay_name", aAlipayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = false;
        ICHttpManager.getInstance(aContext).request("ApiMember/doEditAilpay", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }


    /**
     * 删除支付宝账号
     *
     * @param aContext
     * @param aAlipayId
     */
    public static void deleteAlipayAccount(Context aContext, String aAlipayId, ICHttpManager.HttpServiceRequestCallBack aCallback) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // Only alipay_id is sent, spelled differently from the ailpay_id key of the binding
            // calls. As a signed call, it adds no member or session keys.
            params.put("alipay_id", aAlipayId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSigned = true;
        ICHttpManager.getInstance(aContext).requestV2("ApiMember/deleteAlipayAccount", ICHttpManager.HttpMethod.HTTP_METHOD_POST, isSigned, params, aCallback);
    }

}
