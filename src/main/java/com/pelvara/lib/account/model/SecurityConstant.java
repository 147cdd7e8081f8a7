package com.pelvara.lib.account.model;

/**
 * Security result codes, per-method open/close codes and module sources. The tens digit picks the
 * method (SMS 1x, fingerprint 2x, gesture 3x, independent password 4x, face 5x), and each open
 * code is its close code + 1.
 */
public class SecurityConstant {
	/**
	 * 操作成功
	 */
	public static final int SUCCESS = 1;

	/**
	 * 操作失败
	 */
	public static final int FAIL = 2;

	/**
	 * 操作放弃
	 */
	public static final int ABANDON = 3;

	/**
	 * 关闭短信验证  code
	 */
	public static final int CLOSE_SMS = 10;

	/**
	 * 开启短信验证  code
	 */
	public static final int OPEN_SMS = 11;

	/**
	 * 关闭指纹验证  code
	 */
	public static final int CLOSE_FINGERPRINT = 20;

	/**
	 * 开启指纹验证 code
	 */
	public static final int OPEN_FINGERPRINT = 21;

	/**
	 * 关闭手势密码 code
	 */
	public static final int CLOSE_GESTURE = 30;

	/**
	 * 开启手势密码 code
	 */
	public static final int OPEN_GESTURE = 31;

	/**
	 * 关闭独立密码 code
	 */
	public static final int CLOSE_INDEPENDENT_PWD = 40;

	/**
	 * 开启独立密码 code
	 */
	public static final int OPEN_INDEPENDENT_PWD = 41;

	/**
	 * 关闭人脸识别 code
	 */
	public static final int CLOSE_FACE_VERIFY = 50;

	/**
	 * 开启人脸识别 code
	 */
	public static final int OPEN_FACE_VERIFY = 51;

	/**
	 * 模块来源   审批
	 */
	public static final int MODULE_SOURCE_APPROVAL = 1;

	/**
	 * 模块来源   登录
	 */
	public static final int MODULE_SOURCE_LOGIN = 2;

	/**
	 * 模块来源   安全中心
	 */
	public static final int MODULE_SOURCE_SECURITY_CENTER = 3;


	/**
	 * source 转模块
	 */
	public static String source2Moudle(int source) {
		// Module sources reuse 1 to 3, the same numbers as SUCCESS, FAIL and ABANDON, so only pass
		// a value known to be a source. Any other value maps to "".
		switch (source) {
			case MODULE_SOURCE_APPROVAL:
				return "审批";
			case MODULE_SOURCE_LOGIN:
				return "登录";

			case MODULE_SOURCE_SECURITY_CENTER:
				return "安全中心";
		}
		return "";
	}

}
