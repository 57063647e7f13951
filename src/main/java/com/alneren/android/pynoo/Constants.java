/*
 * Groups the app's shared codes, keys and settings into nested holder classes, one per concern:
 * order, trade and message statuses, share targets, activity request codes, image crop sizes,
 * endpoints and stored keys. The file holds values only and runs no logic; other classes read
 * these fields directly. Fields that are static final with a primitive or String value are
 * compile-time constants, which javac copies into each class that uses them, so changing one means
 * recompiling those users. The plain static fields (PageSize, tabTag, URL, Camera, AdvType and
 * others) are single shared variables that any code can reassign at runtime. Many codes are
 * Strings rather than ints, so they must be compared with equals, not ==.
 */
package com.alneren.android.pynoo;

import java.util.HashMap;

public class Constants {

	/**
	 * Not final, so any class can change it at runtime and every later reader sees the new value;
	 * it starts at 10.
	 */
	public static int PageSize = 10;
	public static String ShowCodeName = "1.2";
	/**
	 * One HashMap shared by the whole process for as long as the class is loaded, so entries stay
	 * until they are removed. HashMap is not synchronized, so writes from more than one thread
	 * need outside locking.
	 */
	public static HashMap<String, Object> tabTag = new HashMap<String, Object>();
	/**
	 * A boxed Boolean that starts as false; it can also be set to null, and unboxing it in a
	 * condition then throws NullPointerException.
	 */
	public static Boolean IsImportSourceCenter = false;

	public static class UrlScheme {
		public static final String WAP = "wap";
        public static final String LOAN_WAP = "loanWap";
    }

	/**
	 * An inner (non-static) class, yet its compile-time constants are still read as
	 * Constants.BroadcastAction.CART_REFRESH without any instance. A match needs the exact same
	 * string, case included, on both the sending and the receiving side.
	 */
	public class BroadcastAction {
		public static final String CART_REFRESH = "CART.REFRESH";
		public static final String WEI_CHAT_PAY_SUCCESS = "WEI.CHAT.PAY.SUCCESS";
	}
	/**
	 * Ordinals follow declaration order (ASK_CAMERA is 0, ADD_MOULD is 7), so inserting or
	 * reordering entries shifts ordinal() for every entry after the change.
	 */
	public enum RequestCodes {
		ASK_CAMERA,
		ASK_PHOTO,
		ORDER_PREVIEW,
		ASK_CONTACTS,
		LINK_TO_GOODS,
		LINK_TO_CLASS,
		EDIT_MOULD,
		ADD_MOULD
	}

	public static class LogType {
		/**
		 * 1工单日志
		 */
		public static final String Order = "1";
		/**
		 * 2退款日志
		 */
		public static final String Refund = "2";
		/**
		 * 3采购支付日志
		 */
		public static final String Other = "3";
	}

	/**
	 * Codes "1" through "7" are compared as text, so a value such as "01" or " 1" matches none of
	 * them.
	 */
	public static class TradeType {
		/**
		 * 1工单交易
		 */
		public static final String WorkOrder = "1";
		/**
		 * 2采购订单
		 */
		public static final String PurchaseOrder = "2";
		/**
		 * 3连锁抵现
		 */
		public static final String ChainOrder = "3";
		/**
		 * 4电话充值
		 */
		public static final String TelephoneOrder = "4";
		/**
		 * 5提现
		 */
		public static final String WithdrawOrder = "5";
		/**
		 * 6管理员添加
		 */
		public static final String Admin = "6";
        /**
         * 7其他添加
         */
        public static final String Other = "7";
	}

    public static class ChooseExchooseUserCenter {
		public static final int Choose_QQ = 0;
		public static final int Choose_YouMeng = 1;
	}

    public static class AccountManageList {
        /**
         * 修改帐户
         */
        public static final int Choose_Modify_Account = 0;
        /**
         * 删除帐户
         */
        public static final int Choose_Remove_Bind = 1;
    }

	public static class Match {
		/**
		 * 合并同类URL
		 */
		public static final String MatchURl = "/ds2015";
	}

	/**
	 * Holds the same numbers as MessageType below, from BusinessType 1 = MessageType_Business 1
	 * through PurchaseType 5 = MessageType_Purchase 5. Editing one holder without the other makes
	 * the two disagree.
	 */
	public static class Message {
		public static final int BusinessType = 1;
		public static final int ProductType = 2;
		public static final int PurchaseType = 5;
		public static final int RefundType = 4;
		public static final int SystemType = 3;
	}

	public static class MessageType {
		/**
		 * 5采购消费
		 */
		public static final int MessageType_Purchase = 5;
		/**
		 * 4退款消息
		 */
		public static final int MessageType_Refund = 4;
		/**
		 * 3系统消息
		 */
		public static final int MessageType_System = 3;
		/**
		 * 2商品消息
		 */
		public static final int MessageType_Product = 2;
		/**
		 * 1业务消息
		 */
		public static final int MessageType_Business = 1;
	}

	public static class refundStatus {
		/**
		 * 退货成功
		 */
		public static final String ReturnGoods = "4";
		/**
		 * 退款成功
		 */
		public static final String Refund = "3";
	}

	/**
	 * The codes "0" to "4" are declared out of numeric order; "0" is the all-statuses filter.
	 */
	public static class PurchaseStatus {
		/**
		 * 采购成功 订单未完成整个流程, 一些stock未通过
		 */
		public static final String PurchaseSent = "1";
		/**
		 * 未付款
		 */
		public static final String PurchaseWaitPay = "2";
        /**
         * 全部
         */
        public static final String purchaseAll = "0";
        /**
         * 未付款,未确认,未付款/未发货,已发货
         */
        public static final String purchaseCollect = "4";
		/**
		 * 已取消,审核失败,未通过任加stock的订单
		 */
		public static final String purchaseClose = "3";

	}

	/**
	 * Codes "1", "2" and "0" are Strings while 3 and 4 are ints, so each check has to match the
	 * field's type: equals for the first group and == for the second.
	 */
	public static class PayType {
		/**
		 * 支付宝
		 */
		public static final String PayType_Alipay = "1";
		/**
		 * 微信支付
		 */
		public static final String PayType_Weixin = "2";

		/**
		 * 财付通支付
		 */
		public static final int PayType_Caifutong = 3;

		/**
		 * 货到付款
		 */
		public static final int PayType_Huodaofukuan = 4;
		/**
		 * 不使用支付 默认
		 */
		public static final String PayType_None = "0";
	}

	public static class ManageClassify {
		public static final int Rename = 0;
		public static final int Remove = 1;
	}

	/**
	 * Crop sizes come in width/height pairs: 100x100 for small images, 600x600 for product images
	 * (1:1) and 600x300 for signage (600 / 300 = 2:1).
	 */
	public static class App {
		public static final String app_cache_file = "pynooCachefile";
		public static final int cut_width = 100;
		public static final int cut_height = 100;
		public static final int product_cut_width = 600;
		public static final int product_cut_height = 600;
		/**
		 * 广告 高 240 宽 100%
		 */
		public static final int adv_cut_height = 240;
		/**
		 * 招牌图 高 300 宽 600
		 */
		public static final int signage_cut_height = 300;
		public static final int signage_cut_width = 600;
		public static final int pull_down = 0;
		public static final int pull_up = 1;
		public static final String weiChatId = "YOUR_WECHAT_APP_ID";
	}

	/**
	 * Patterns use java.text.SimpleDateFormat letters: MM is the month, mm the minutes and HH the
	 * 24-hour hour. LongTime2 has no year, so text formatted with it cannot be parsed back to a
	 * single instant.
	 */
	public static class DateTimePattern {
		public static final String LongTime = "yyyy-MM-dd HH:mm:ss";
		public static final String LongTime2 = "MM-dd HH:mm:ss";
	}

	/**
	 * type_price 0 and type_net_flow 1 choose the recharge kind. The amount codes that follow rise
	 * with the named amount, from Ten = 1 up to FiveHundred = 8. NOT = 10 lies outside that 1–8
	 * run, so it never equals an amount code.
	 */
	public static class RechargeMobile {
		/**
		 * 线上充值 流量1级
		 */
		public static final int type_net_flow = 1;
		/**
		 * 线上充值 话费0级
		 */
		public static final int type_price = 0;

		public static final int NOT = 10;

		public static final int Twenty = 2;

		public static final int Ten = 1;

		public static final int Fifty = 4;

		public static final int Thirty = 3;

		public static final int FiveHundred = 8;

		public static final int ThreeHundred = 7;

		public static final int TwoHundred = 6;

		public static final int Hundred = 5;
	}

	/**
	 * A compile-time constant, so a check such as if (Config.DEVELOPER_MODE) in another class is
	 * settled when that class is compiled. Flipping it has no effect until those classes are
	 * rebuilt, and while it is false javac may drop the guarded code.
	 */
	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
    }

	/**
	 * ********************************************** URL相关 *************************************************
	 */

	public static class URL {
		/**
		 * Not final, so the endpoints can be replaced at runtime. ApiUrl ends in a slash and
		 * BaseUrl does not, so a path appended to BaseUrl needs its own leading slash.
		 */
		public static String ApiUrl = "http://api.store.example/hy.php/";
        public static String ApiUrlRAP = "h ttp://pm.mockserver.example:85/mockjsdata/1/";
		public static String BaseUrl = "http://store.example";
	}

	/**
	 * An inner class like BroadcastAction; its int constants are still reached statically as
	 * Constants.RequestCode.X. Most values run upward from 1001, while NoCode 0, ReadMessage 2200
	 * and WorkBench 8888 stand apart.
	 */
	public class RequestCode {

		public static final int NoCode = 0;
		public static final int WorkBench = 8888;
		public static final int SignageCameraGetPic = 1001;
		public static final int EditorShopInfo = 1002;
		public static final int CameraGetPic = 1004;
		public static final int ChooseSmallPic = 1003;
		public static final int CutSmallPic = 1005;
		public static final int CutBigPic = 1005;
		public static final int PhotoGetPic = 1006;
		public static final int RegisterGetPhoneSMS = 1006;
		public static final int PreviewPic = 1007;
		public static final int ForgetGetPhoneSMS = 1007;
		public static final int SetPassword = 1008;
		public static final int RegPhone = 1009;
		public static final int RegPhoneGetCode = 1010;
		public static final int RegPhoneWriteInfo = 1011;
		public static final int RegPhoneBindInfo = 1012;
		public static final int RegPhoneSuccess = 1013;
		public static final int AmountSuccess = 1014;
		public static final int Product_modify = 1015;
		public static final int ModifyWithdrawPassword = 1016;
		public static final int ForgetWithdrawPassword = 1017;
		public static final int TopUp = 1018;
		public static final int WithdrawalInputAmount = 1019;
		public static final int SetCashPassAnswer = 1020;
		public static final int BindAlipayInfo = 1021;
		public static final int BindBankCardInfo = 1022;
		public static final int SetWithdraw = 1023;
		public static final int WithdrawalVerifyPWD = 1024;
		public static final int ForgetPasswordCash = 1025;
		public static final int CheckPassAnswer = 1026;
		public static final int SetPassForCash = 1027;
		public static final int ModifyPasswordSuccess = 1028;
		public static final int Verify = 1029;
		public static final int BindModifyAlipayInfo = 1030;
		public static final int BindModifyBankCardInfo = 1031;
		public static final int ShopGoodsList = 1032;
		public static final int PicView = 1033;
		public static final int ModifyProductSuccess = 1034;
		public static final int PreviewProduct = 1035;
		public static final int SalesRecordMain = 1036;
		public static final int OrderTransaction = 1037;
		public static final int TransactionMoney = 1038;
		public static final int EveryDayVisitor = 1039;
		public static final int OrderListDetail = 1040;
		public static final int OrderNote = 1041;
		public static final int Send = 1042;
		public static final int SelectLogisticsDetail = 1043;
		public static final int OrderWorkRefundInfo = 1044;
		public static final int Classify = 1045;
		public static final int SubCategoryList = 1046;
		public static final int ProductList = 1047;
		public static final int ImportSuccess = 1048;
		public static final int Filter = 1049;
		public static final int SourceProductDetail = 1050;
		public static final int Cat = 1051;
		public static final int OrderPay = 1052;
		public static final int RefundApply = 1053;
		public static final int MessageBack = 1054;
		public static final int AddAddress = 1055;
		public static final int AddressManage = 1056;
		public static final int GoToLocation = 1057;
		public static final int AddressChange = 1058;
		public static final int SourceCenterPurchase = 1059;
		public static final int ClassifyWorkGoods = 1060;
		public static final int PurchaseResendSuccess = 1061;
		public static final int RefundList = 1061;
		public static final int WithdrawSuccess = 1062;
		public static final int ChooseDiscount = 1063;
		public static final int GoStoresDetail = 1064;
		public static final int ShareMatch = 1065;
		public static final int Showcase = 1076;
		public static final int REQUEST_IMAGE = 1076;
		public static final int Add_Product = 1075;
		public static final int ChooseGoods = 1077;
		public static final int ChooseShop = 1078;
		public static final int CashMoney = 1078;
		public static final int ModifyShop = 1079;
		public static final int ChooseTemplate = 1080;
		public static final int AddAlipayAccount = 1080;
		public static final int AddShowCase = 1082;
		public static final int AddAdv = 1083;
		public static final int ModifyAdv = 1081;
		public static final int SetShopModelInfo = 1084;
		public static final int AddBankAccount = 1099;
		public static final int CLASSIFY_DETAIL = 1100;
		public static final int GoToShopHeaderAc = 1101;
		public static final int CameraCutSmallPic = 1004;
		public static final int CameraCutBitPic = 1102;
		public static final int ChooseBitPic = 1103;
		public static final int ShareToWeibo = 1105;
		public static final int ReadMessage = 2200;
		public static final int ACTION_JUMP = 1077;
	}

	/**
	 * Two independent pairs: Add 0 / Updata 1 for the cart operation and GoodsListType 1 /
	 * GoodsInfoType 2 for the goods type. The value 1 therefore means something different
	 * depending on which pair a caller checks.
	 */
	public static class CartType {
		public static final int Add = 0;
		public static final int Updata = 1;
		public static final int GoodsListType = 1;
		public static final int GoodsInfoType = 2;
	}

	/**
	 * ********************************************** //切割图片相关  *************************************************
	 */


	public static class Camera {
		/**
		 * None of these fields is final, so any class can overwrite the two flags and the 200x200
		 * user crop size at runtime.
		 */
		public static int FLAG_CHOOSE_IMG = 5;
		public static int FLAG_MODIFY_FINISH = 7;
		public static int cut_width_user = 200;
		public static int cut_height_user = 200;
	}


	public static class Indicator {
		public static final int LEFT_BOTTOM = 1;
		public static final int RIGHT_BOTTOM = 2;
		public static final int CENTER_BOTTOM = 3;
	}

	public static class LinkType {
		public static final int GOODS = 1;
		public static final int CLASSIFY = 2;
	}

	public static class ShopModel {
		public static final int SHOP_HEAD = 1;
		public static final int ShowCase = 2;
		public static final int ADV = 3;
		public static final int GOODS_LIST = 4;
		public static final int GOODS_ACTIVITY = 5;
	}


	public static class ResultsCode {

	}

	public static class Store {
		public static final String isJoin = "1";
		public static final String unJoin = "0";
	}

	/**
	 * The filter codes start at "2" and none is "1", unlike WorkBenchOrderStatus, where "1" is the
	 * active state.
	 */
	public static class WorkBenchOrderType {
		public static final String WAIT_PAY = "2";
		public static final String WAIT_SEND = "3";
		public static final String FINISH_SEND = "4";
		public static final String FINISH_ORDER = "5";
	}

	public static class WorkBenchOrderStatus {
		/**
		 * 活动中 正常订单
		 */
		public static final String OrderActivity = "1";
		/**
		 * 已完结
		 */
		public static final String OrderFinsh = "2";
		/**
		 * 已失效 自动拒绝下单, 关闭未付款下单
		 */
		public static final String OrderPast = "3";
	}

	public static class WorkBenchOrderGoodsSentStatus {
		/**
		 * 未发货
		 */
		public static final String OrderNotSent = "0";
		/**
		 * 已发货
		 */
		public static final String OrderSent = "1";
	}

	public static class Template {
		public static final int ShowShowcase = 1;
		public static final int ShowAdv = 2;
	}

	public static class GoodsTemplate {
		public static final int SINGLE = 1;
		public static final int SECOND = 2;
	}


	public static class UpLoadPicType {
		/**
		 * 门头头像
		 */
		public static final String UploadShopHead = "1";

		public static final String UploadShopSignage = "2";

		public static final String UpLoadGoodsPic = "3";
		public static final String UpLoadRefundPic = "4";
		public static final String UpLoadShowCase = "5";

	}

	/**
	 * IsRelevanceTeacher and Formulation are mutable shared values, while the answer codes are
	 * fixed: AgreeTeacher 1 and DisagreeTeacher 2, with no code for 0.
	 */
	public static class TeacherRelevance{
		public static boolean IsRelevanceTeacher = false;
		public static String Formulation = "教师申请关联您的优农品录账号";

		public static final int DisagreeTeacher = 2;
		public static final int AgreeTeacher = 1;
	}

	/**
	 * Codes 1 to 5 are share destinations. The action codes sit above ShareTo_ActionBase:
	 * ShareTo_CopyLink is 1000 + 1 = 1001, up to Add_Goods at 1000 + 12 = 1012. Each is a literal,
	 * so changing ShareTo_ActionBase does not move them.
	 */
	public static class ShareTo {
		public static final int ShareTo_ActionBase = 1000;
		public static final int ShareTo_WeixinSession = 1;
		public static final int ShareTo_WeixinTimeline = 2;
		public static final int ShareTo_QZone = 4;
		public static final int ShareTo_QQ = 5;
		public static final int ShareTo_SinaWeibo = 3;
		public static final int ShareTo_CopyLink = 1001;
		public static final int ShareTo_QRCode = 1002;
		public static final int ShareTo_Preview = 1003;
		public static final int ShareTo_EditShop = 1004;
		public static final int ShareTo_StoreToPhotosAlbum = 1005;
		public static final int ShareTo_SMS = 1006;
		public static final int ShareTo_UpgradeToGoods = 1007;
		public static final int Modify_Product = 1008;
		public static final int Save_QRCode = 1009;
		public static final int Modify_Goods = 1010;
		public static final int Delete_Goods = 1011;
		public static final int Add_Goods = 1012;
	}

	public static class ShareType {
		public static final int ShareType_Shop = 1;
		public static final int ShareType_Goods = 2;
		public static final int ShareType_March = 3;
		public static final int ShareType_store = 4;
		public static final int ShareType_store_goods = 5;
		public static final int ShareType_store_Activity = 6;
		public static final int ShareType_store_Brand = 7;
		public static final int ShareType_recharge = 8;
	}

	/**
	 * Success is 0, which is also Java's default int value, so an int result field that was never
	 * assigned reads as ShareResult_Success.
	 */
	public static class ShareResult {
		public static final int ShareResult_Success = 0;
		public static final int ShareResult_Error = 1;
		public static final int ShareResult_Cancelled = 2;
	}

	/**
	 * Each group's keys share a prefix ("member.", "shop."), so names in different groups cannot
	 * collide. Renaming a key string leaves any value saved under the old name unreachable.
	 */
	public static class PrefKey {
		public static class Member {

			public static final String Username = "member.username";
			public static final String Password = "member.password";
			public static final String IsBinding = "member.isBinding";
			public static final String AutoLogin = "member.autoLogin";
			public static final String SessionId = "member.sessionId";
			public static final String MemberId = "member.memberId";
		}

		public static class Shop {
			public static final String shopId = "shop.Id";
			public static final String shopPic = "shop.pic";
			public static final String shopName = "shop.name";
			public static final String shopQRCode = "shop.qrcode";
			public static final String shopLogoPath = "shop.logo.path";
			public static final String shopURLPath = "shop.url.path";
		}

		public static class Launch {
			public static final String launchPic = "launch.pic.local";
			public static final String urlScheme = "url.scheme.launch";
			public static final String info = "info.launch";
		}
	}

	public static class AppID {
		public static final String appId = "YOUR_APP_ID";

	}

	public static class FileCart {
	}

	public static class WorkBenchPfrom {
		public static final String self = "1";
		public static final String sourceGoods = "2";
	}

    /**
     * These fields are not final, unlike most codes in this file, so they are read at runtime and
     * any reassignment is seen by every caller.
     */
    public static class AdvType{
        public static String Classify = "2";
        public static String Goods = "1";
        public static String NotType = "0";
    }

    public static class ModifyShopStatus{
        public static final int BackSave = 1;
        public static final int Save = 2;
        public static final int WebViewSave = 3;
    }

	public static class WithdrawalWay{
		public static final String Alipay = "1";
		public static final String Bank = "2";
	}

    /**
     * Default is 0, Java's initial int value, so an int sort field that was never set selects
     * Default.
     */
    public static class StoreSort{
        public static final int Default = 0;
        public static final int Time = 1;
        public static final int Sales = 2;
    }


}
