package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The stand-in server's endpoints for the wallet part of the app (seed keys wallet, wallet_banks; chain orders from purchase_orders). */
public class WalletApi {
    static void register(ApiServer s) {
        registerOverview(s);
        registerAccounts(s);
        registerPasswords(s);
        registerMoney(s);
    }

    /** The wallet of the logged-in member (one wallet in this stand-in). */
    static JsonObject wallet(Req req) throws ApiError {
        req.member();
        return req.store.obj("wallet");
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static JsonObject account(JsonObject wallet, String key) {
        JsonElement e = wallet.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static double amount(Req req) throws ApiError {
        double value = req.number("advance", -1);
        if (value <= 0) {
            throw new ApiError("Please enter a valid amount");
        }
        return value;
    }

    static void checkPassword(JsonObject wallet, String md5) throws ApiError {
        if (str(wallet, "advance_pwd").isEmpty() || !str(wallet, "advance_pwd").equalsIgnoreCase(md5)) {
            throw new ApiError("Wrong wallet password");
        }
    }

    /** The part of an order's amount the wallet pays when the form asks for it; the rest needs Alipay (1) or WeChat (2). */
    static double balancePart(Req req, JsonObject wallet, double amount, String payType) throws ApiError {
        double fromBalance = 0;
        if ("1".equals(req.str("balance"))) {
            checkPassword(wallet, req.str("advance_pwd"));
            fromBalance = Math.min(wallet.get("balance").getAsDouble(), amount);
        }
        if (Math.round((amount - fromBalance) * 100) / 100.0 > 0 && !"1".equals(payType) && !"2".equals(payType)) {
            throw new ApiError("Your balance is not enough, please choose another way to pay");
        }
        return fromBalance;
    }

    /** The request the WeChat SDK stand-in is handed for the part left to pay. */
    static JsonObject wechatPayRequest(Req req) {
        JsonObject wechat = new JsonObject();
        wechat.addProperty("appid", "wx-standin");
        wechat.addProperty("mch_id", "standin");
        wechat.addProperty("prepay_id", "wx" + req.store.newId());
        wechat.addProperty("package", "Sign=WXPay");
        wechat.addProperty("noncestr", String.valueOf(req.store.newId()));
        wechat.addProperty("timestamp", UserApi.now());
        // The sign field is a fixed value here, unlike a real WeChat Pay app payment request,
        // whose sign is a signature computed over the other fields with the merchant key; appid
        // and mch_id are fixed values as well.
        wechat.addProperty("sign", "standin");
        return wechat;
    }

    static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    static void addTrade(Req req, JsonObject wallet, String title, double money, String orderId, String orderType) {
        JsonObject trade = new JsonObject();
        trade.addProperty("title", title);
        trade.addProperty("money", money(money));
        trade.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        trade.addProperty("order_id", orderId);
        trade.addProperty("order_type", orderType);
        trade.addProperty("log_type", money < 0 ? "2" : "1");
        JsonArray trades = wallet.has("trades") ? wallet.getAsJsonArray("trades") : new JsonArray();
        JsonArray out = new JsonArray();
        out.add(trade);
        out.addAll(trades);
        wallet.add("trades", out);
    }

    /** Items [pageindex, pageindex + pagesize) of a list: the app sends the item offset as pageindex. */
    static JsonArray slice(JsonArray list, Req req) {
        int from = Math.max(0, req.integer("pageindex", 0));
        int size = Math.max(1, req.integer("pagesize", 10));
        JsonArray out = new JsonArray();
        for (int i = from; i < list.size() && i < from + size; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    // ---- overview, trades, shared-sales earnings ----------------------------------------------

    static void registerOverview(ApiServer s) {
        s.on("ApiMember/doViewAdvance_V2", req -> {
            JsonObject w = wallet(req);
            JsonObject bank = account(w, "bank");
            JsonObject out = new JsonObject();
            out.addProperty("advance", money(w.get("balance").getAsDouble()));
            out.addProperty("advance_freeze", money(w.has("freeze") ? w.get("freeze").getAsDouble() : 0));
            out.addProperty("batch_freeze", money(w.has("batch_freeze") ? w.get("batch_freeze").getAsDouble() : 0));
            out.addProperty("ailpay_binding", account(w, "alipay") != null ? "1" : "0");
            out.addProperty("bank_binding", bank != null ? "1" : "0");
            out.addProperty("isset_open_bank", bank != null && !str(bank, "open_bank_name").isEmpty()
                    && !str(bank, "open_bank_city").isEmpty() ? "1" : "0");
            out.addProperty("advance_pwd", str(w, "advance_pwd").isEmpty() ? "0" : "1");
            JsonArray protection = w.has("protection") ? w.getAsJsonArray("protection") : new JsonArray();
            out.addProperty("protection_pwd", protection.size() == 0 ? "0" : "1");
            out.addProperty("mobile", str(w, "mobile"));
            return out;
        });
        s.on("ApiMember/tradingList", req -> {
            JsonObject w = wallet(req);
            JsonObject out = new JsonObject();
            out.add("items", slice(w.has("trades") ? w.getAsJsonArray("trades") : new JsonArray(), req));
            return out;
        });
        s.on("ApiChainStore/getShareTradeGoodsList", req -> {
            String keyword = req.str("keyword");
            JsonArray orders = new JsonArray();
            double total = 0;
            for (JsonElement e : chainOrders(req, req.member())) {
                JsonObject o = e.getAsJsonObject();
                if (keyword.isEmpty() || str(o, "goods_name").contains(keyword) || str(o, "order_id").contains(keyword)) {
                    orders.add(o);
                    total += Double.parseDouble(str(o, "profit").isEmpty() ? "0" : str(o, "profit"));
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("total_money", money(total));
            out.addProperty("total_count", String.valueOf(orders.size()));
            out.add("orders", slice(orders, req));
            return out;
        });
    }

    /** The member's chain orders: the purchase orders that earn a share profit, as the list shows them. */
    static JsonArray chainOrders(Req req, JsonObject member) {
        JsonArray out = new JsonArray();
        for (JsonObject o : UserApi.mine(req, "purchase_orders", member)) {
            if (str(o, "profit").isEmpty()) {
                continue;
            }
            JsonArray items = o.getAsJsonArray("order_item");
            JsonObject first = items.get(0).getAsJsonObject();
            int count = 0;
            for (JsonElement item : items) {
                count += item.getAsJsonObject().get("nums").getAsInt();
            }
            String status = str(o, "status"); // 1 paid, 2 waiting for payment, 3 closed, 4 shipped, 5 finished
            JsonObject row = new JsonObject();
            row.addProperty("order_id", str(o, "order_id"));
            row.addProperty("pic", str(first, "pic"));
            row.addProperty("goods_name", str(first, "name"));
            row.addProperty("goods_count", str(first, "nums"));
            row.addProperty("goods_price", str(first, "cost"));
            row.addProperty("goods_spec", str(first, "spec"));
            row.addProperty("order_time", str(o, "createtime"));
            row.addProperty("profit", str(o, "profit"));
            row.addProperty("order_all_price", str(o, "final_amount"));
            row.addProperty("order_all_count", String.valueOf(count));
            row.addProperty("status", "5".equals(status) ? "finish" : "3".equals(status) ? "close" : "active");
            row.addProperty("status_desc", str(o, "status_desc"));
            row.addProperty("pay_status", "2".equals(status) || "3".equals(status) ? "0" : "1");
            out.add(row);
        }
        return out;
    }

    // ---- payout accounts ----------------------------------------------------------------------

    static void registerAccounts(ApiServer s) {
        s.on("ApiMember/advanceAccounts", req -> {
            JsonObject w = wallet(req);
            JsonArray accounts = new JsonArray();
            JsonObject alipay = account(w, "alipay");
            if (alipay != null) {
                JsonObject a = new JsonObject();
                a.addProperty("type", "1");
                a.addProperty("account_id", str(alipay, "ailpay_id"));
                a.addProperty("bank_name", "");
                a.addProperty("real_name", str(alipay, "name"));
                a.addProperty("open_bank_name", "");
                a.addProperty("open_bank_city", "");
                accounts.add(a);
            }
            JsonObject bank = account(w, "bank");
            if (bank != null) {
                JsonObject a = new JsonObject();
                a.addProperty("type", "2");
                a.addProperty("account_id", str(bank, "bank_id"));
                a.addProperty("bank_name", str(bank, "bank_name"));
                a.addProperty("real_name", str(bank, "name"));
                a.addProperty("open_bank_name", str(bank, "open_bank_name"));
                a.addProperty("open_bank_city", str(bank, "open_bank_city"));
                accounts.add(a);
            }
            JsonObject out = new JsonObject();
            out.add("accounts", accounts);
            return out;
        });
        s.on("ApiMember/getAilpay", req -> {
            JsonObject w = wallet(req);
            JsonObject alipay = account(w, "alipay");
            JsonObject out = new JsonObject();
            out.addProperty("ailpay_id", str(alipay, "ailpay_id"));
            out.addProperty("name", alipay != null ? str(alipay, "name") : str(w, "name"));
            return array(out);
        });
        ApiServer.Handler bindAlipay = req -> {
            JsonObject w = wallet(req);
            JsonObject alipay = new JsonObject();
            alipay.addProperty("ailpay_id", req.need("ailpay_id", "Please enter the Alipay account").trim());
            alipay.addProperty("name", req.need("ailpay_name", "Please enter the account holder's name").trim());
            w.add("alipay", alipay);
            return new JsonArray();
        };
        s.on("ApiMember/doAilpayBinding", bindAlipay);
        s.on("ApiMember/doEditAilpay", bindAlipay);
        s.on("ApiMember/deleteAlipayAccount", req -> {
            JsonObject w = wallet(req);
            JsonObject alipay = account(w, "alipay");
            if (alipay == null || !str(alipay, "ailpay_id").equals(req.str("alipay_id"))) {
                throw new ApiError("Alipay account not found");
            }
            w.remove("alipay");
            return new JsonObject();
        });
        s.on("ApiMember/getBankCard_V2", req -> {
            JsonObject w = wallet(req);
            JsonObject bank = account(w, "bank");
            if (bank != null) {
                return bank.deepCopy();
            }
            JsonObject out = new JsonObject();
            out.addProperty("name", str(w, "name"));
            return out;
        });
        ApiServer.Handler bindBank = req -> {
            JsonObject w = wallet(req);
            JsonObject bank = new JsonObject();
            String bankName = req.need("bank_name", "Please choose the bank");
            bank.addProperty("bank_name", bankName);
            bank.addProperty("bank_id", req.need("bank_id", "Please enter the card number").trim());
            bank.addProperty("name", req.need("name", "Please enter the card holder's name").trim());
            bank.addProperty("open_bank_name", req.str("open_bank_name"));
            bank.addProperty("open_bank_city", req.str("open_bank_city"));
            JsonObject known = req.store.find("wallet_banks", "bank_name", bankName);
            bank.addProperty("bank_pic", str(known, "bank_pic"));
            w.add("bank", bank);
            return new JsonObject();
        };
        s.on("ApiMember/doBankCardBinding_V2", bindBank);
        s.on("ApiMember/doEditBankCard_V2", bindBank);
        s.on("ApiMember/deleteBankAccount", req -> {
            JsonObject w = wallet(req);
            JsonObject bank = account(w, "bank");
            if (bank == null || !str(bank, "bank_id").equals(req.str("bank_id"))) {
                throw new ApiError("Bank card not found");
            }
            w.remove("bank");
            return new JsonObject();
        });
        s.on("ApiMember/checkBankAccount", req -> {
            JsonObject w = wallet(req);
            String number = req.need("bank_account", "Please enter the card number").trim();
            for (JsonElement e : req.store.list("wallet_banks")) {
                JsonObject b = e.getAsJsonObject();
                if (number.startsWith(str(b, "bin"))) {
                    JsonObject out = new JsonObject();
                    out.addProperty("bank_name", str(b, "bank_name"));
                    out.addProperty("bank_pic", str(b, "bank_pic"));
                    out.addProperty("real_name", str(w, "name"));
                    out.addProperty("open_bank_city", str(b, "open_bank_city"));
                    return out;
                }
            }
            throw new ApiError("The card number is not recognised");
        });
        s.on("ApiPublic/getBankList", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : req.store.list("wallet_banks")) {
                JsonObject b = new JsonObject();
                b.addProperty("bank_id", str(e.getAsJsonObject(), "bank_id"));
                b.addProperty("bank_name", str(e.getAsJsonObject(), "bank_name"));
                out.add(b);
            }
            return out;
        });
    }

    // ---- wallet password and security questions ----------------------------------------------

    static JsonArray protection(Req req) throws ApiError {
        JsonElement info = req.json("protection_info");
        JsonArray out = new JsonArray();
        if (info != null && info.isJsonArray()) {
            for (JsonElement e : info.getAsJsonArray()) {
                if (!str(e.getAsJsonObject(), "question").isEmpty() && !str(e.getAsJsonObject(), "answer").isEmpty()) {
                    out.add(e);
                }
            }
        }
        if (out.size() == 0) {
            throw new ApiError("Please answer at least one security question");
        }
        return out;
    }

    static void registerPasswords(ApiServer s) {
        s.on("ApiMember/doCreateAdvancePwd_V2", req -> {
            JsonObject w = wallet(req);
            if (!str(w, "advance_pwd").isEmpty()) {
                throw new ApiError("The wallet password is already set");
            }
            String pwd = req.need("advance_pwd", "Please enter the wallet password");
            JsonArray protection = protection(req);
            w.addProperty("advance_pwd", pwd);
            w.add("protection", protection);
            if (!req.str("name").isEmpty()) {
                w.addProperty("name", req.str("name"));
            }
            return new JsonArray();
        });
        s.on("ApiMember/setProtectionQa", req -> {
            JsonObject w = wallet(req);
            checkPassword(w, req.str("advance_pwd"));
            w.add("protection", protection(req));
            return new JsonArray();
        });
        s.on("ApiMember/doEditAdvancePwd_V2", req -> {
            JsonObject w = wallet(req);
            if (!str(w, "advance_pwd").equalsIgnoreCase(req.str("old_password"))) {
                throw new ApiError("The current wallet password is wrong");
            }
            w.addProperty("advance_pwd", req.need("new_password", "Please enter the new password"));
            return new JsonArray();
        });
        s.on("ApiMember/checkAdvancePwd", req -> {
            checkPassword(wallet(req), req.str("advance_pwd"));
            return new JsonArray();
        });
        s.on("ApiMember/getVerifyCodeByEditAdvancePwd_V2", req -> {
            JsonObject w = wallet(req);
            if (!str(w, "mobile").equals(req.str("mobile"))) {
                throw new ApiError("This is not the phone number of your wallet");
            }
            // The "SMS": the seeded code (core.sms_code), as for every code the stand-in sends.
            w.add("sms_code", req.store.obj("core").get("sms_code"));
            return new JsonArray();
        });
        s.on("ApiMember/checkVerifyCodeByEditAdvancePwd", req -> {
            JsonObject w = wallet(req);
            if (str(w, "sms_code").isEmpty() || !str(w, "sms_code").equals(req.str("verify_code"))) {
                throw new ApiError("Wrong verification code");
            }
            JsonArray protection = w.has("protection") ? w.getAsJsonArray("protection") : new JsonArray();
            if (protection.size() == 0) {
                throw new ApiError("No security question is set");
            }
            JsonObject out = new JsonObject();
            out.addProperty("question", str(protection.get(0).getAsJsonObject(), "question"));
            return array(out);
        });
        s.on("ApiMember/checkQaByEditAdvancePwd", req -> {
            JsonObject w = wallet(req);
            if (str(w, "sms_code").isEmpty()) {
                throw new ApiError("Please ask for a verification code first");
            }
            for (JsonElement e : w.has("protection") ? w.getAsJsonArray("protection") : new JsonArray()) {
                JsonObject qa = e.getAsJsonObject();
                if (str(qa, "question").equals(req.str("question")) && str(qa, "answer").equalsIgnoreCase(req.str("answer"))) {
                    String token = "V" + req.store.newId();
                    w.addProperty("reset_code", token);
                    w.remove("sms_code");
                    JsonObject out = new JsonObject();
                    out.addProperty("verify_code", token);
                    return array(out);
                }
            }
            throw new ApiError("Wrong answer");
        });
        s.on("ApiMember/resetAdvancePwd", req -> {
            JsonObject w = wallet(req);
            if (str(w, "reset_code").isEmpty() || !str(w, "reset_code").equals(req.str("verify_code"))) {
                throw new ApiError("The reset has expired, please start again");
            }
            w.addProperty("advance_pwd", req.need("advance_pwd", "Please enter the new password"));
            w.remove("reset_code");
            return new JsonArray();
        });
    }

    // ---- top-up, fee, withdrawal --------------------------------------------------------------

    static double fee(JsonObject w, String type, double amount) {
        JsonObject rates = w.has("fee_rates") ? w.getAsJsonObject("fee_rates") : new JsonObject();
        double rate = rates.has(type) ? rates.get(type).getAsDouble() : 0;
        return Math.round(amount * rate * 100) / 100.0;
    }

    /** The bound account a withdrawal of this type ("1" Alipay, "2" bank card) goes to. */
    static JsonObject payoutAccount(JsonObject w, String type) throws ApiError {
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new ApiError("Please choose a payout account");
        }
        JsonObject account = account(w, "1".equals(type) ? "alipay" : "bank");
        if (account == null) {
            throw new ApiError("1".equals(type) ? "Please bind an Alipay account first" : "Please bind a bank card first");
        }
        return account;
    }

    static void registerMoney(ApiServer s) {
        s.on("ApiRecharge/doRecharge", req -> {
            JsonObject member = req.member();
            double value = req.number("recharge", -1);
            if (value <= 0) {
                throw new ApiError("Please enter a valid amount");
            }
            String tradeNo = "T" + req.store.newId();
            JsonObject order = new JsonObject();
            order.addProperty("out_trade_no", tradeNo);
            order.addProperty("member_id", member.get("member_id").getAsInt());
            order.addProperty("amount", money(value));
            order.addProperty("status", "unpaid");
            req.store.list("wallet_topups").add(order);
            JsonObject out = new JsonObject();
            out.addProperty("out_trade_no", tradeNo);
            // This order string carries only the service, trade number, subject and amount, unlike
            // a real Alipay mobile.securitypay.pay order string, which also needs the partner and
            // seller ids and a sign with its sign_type.
            out.addProperty("pay_url", "service=\"mobile.securitypay.pay\"&out_trade_no=\"" + tradeNo
                    + "\"&subject=\"Wallet top-up\"&total_fee=\"" + money(value) + "\"");
            return array(out);
        });
        s.on("ApiRecharge/checkAdvancePoundage", req -> {
            JsonObject w = wallet(req);
            String type = req.str("type");
            payoutAccount(w, type);
            double fee = fee(w, type, amount(req));
            JsonObject out = new JsonObject();
            out.addProperty("poundage", money(fee));
            out.addProperty("poundage_msg", fee > 0 ? "A fee of " + money(fee) + " yuan is charged for this withdrawal." : "");
            return out;
        });
        s.on("ApiRecharge/doAdvance_v2", req -> {
            JsonObject w = wallet(req);
            checkPassword(w, req.str("advance_pwd"));
            String type = req.str("type");
            payoutAccount(w, type);
            double value = amount(req);
            double fee = fee(w, type, value);
            double balance = w.get("balance").getAsDouble();
            if (value + fee > balance + 1e-9) {
                throw new ApiError("Not enough balance");
            }
            w.addProperty("balance", Math.round((balance - value - fee) * 100) / 100.0);
            w.addProperty("freeze", Math.round(((w.has("freeze") ? w.get("freeze").getAsDouble() : 0) + value) * 100) / 100.0);
            addTrade(req, w, "1".equals(type) ? "Withdrawal to Alipay" : "Withdrawal to bank card", -value, "", "0");
            if (fee > 0) {
                addTrade(req, w, "Withdrawal fee", -fee, "", "0");
            }
            JsonObject out = new JsonObject();
            out.addProperty("advance", money(w.get("balance").getAsDouble()));
            return out;
        });
    }
}
