/*
 * Central holder for shared key strings, date-format patterns, external-storage paths and
 * localized UI text. The path fields are computed once, when the class loads, from the external
 * storage root. The title, tip and button fields start as null and are filled only by
 * initial(Context), which copies each one from a string resource, so initial must run before any
 * screen or DialogFactory reads them. Every field is static, so its value is shared by the whole
 * process.
 */
package com.bravetro.healthmate.util;

import android.content.Context;
import android.os.Environment;

import com.bravetro.healthmate.R;

import java.io.File;

public class ConstantUtil {
	// 登录用户
	public final static String USER_NAME = "user_name";
	/**
	 * Pattern with second precision; it and the two patterns below are not final, so any code can
	 * reassign them for the whole process.
	 */
	public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Puts milliseconds after a colon rather than a dot, so strings formatted with it parse back
	 * only with this same pattern.
	 */
	public static String LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";
	public static String SIMPLE_DATE_FORMAT = "yyyy-MM-dd";

	public final static String PUSH_NOTICE = "push_notice";

	/**
	 * Concatenating the File returned by getExternalStorageDirectory uses its path string, so this
	 * is the storage root followed by a slash.
	 */
	public final static String testPath = Environment.getExternalStorageDirectory() + "/";
	/**
	 * Creating these File objects does not create the directories on disk; callers must make them
	 * before writing into them.
	 */
	public static final File IMG_DIR = new File(Environment.getExternalStorageDirectory() + "/EagleHealth/Images");
	public static final File DIC_DIR = new File(Environment.getExternalStorageDirectory() + "/EagleHealth/Dic");
	public static final File UPDATE_DIR = new File(Environment.getExternalStorageDirectory() + "/EagleHealth/Update");
	/**
	 * String form of DIC_DIR with a trailing slash, so a file name can be appended directly to
	 * build a path inside it.
	 */
	public final static String dicBaseName = Environment.getExternalStorageDirectory() + "/EagleHealth/Dic/";
	/**
	 * Full path of the package file inside UPDATE_DIR; it is a String, not a File like the
	 * directory fields.
	 */
	public final static String updateFileName = Environment.getExternalStorageDirectory() + "/EagleHealth/Update/EagleHealth.apk";

	// 主页导航标题
	public static String TITLE_LOGIN;
	/**
	 * These title fields, like every non-final String below, stay null until initial runs.
	 */
	public static String TITLE_USER;
	public static String TITLE_USER_ADD;
	public static String TITLE_ME;
	public static String TITLE_MESSAGE;

	/**
	 * In initial, the first four of these are read from page_ resources and the last three from
	 * title_ resources.
	 */
	public static String TITLE_BLOOD_PRESSURE;
	public static String TITLE_BLOOD_SUGAR;
	public static String TITLE_HEALTH_ANALYSIS;
	public static String TITLE_HEALTH_NEWS;
	public static String TITLE_ADD_DATA;
	public static String TITLE_USER_PASSWORD;
	public static String TITLE_USER_INFO;

	// 加载框,提示框
	public static String TIP_COMPANY;
	/**
	 * DialogFactory.creatRequestDialog falls back to the same tip_default_sending resource when
	 * given no message, so the two match only while this field is not reassigned.
	 */
	public static String TIP_DEFAULT_SENDING;
	public static String TIP_LOGINING;
	public static String TIP_QUERYING;
	public static String TIP_SUBMITING;
	public static String TIP_ADDING;
	public static String TIP_UPDATING;
	public static String TIP_UPDATE_SUCCESS;

	public static String TIP_LOGIN_USER_NAME_EMPTY;
	public static String TIP_LOGIN_PASSWORD_EMPTY;
	public static String TIP_LOGIN_PASSWORD_REFUSE;
	public static String TIP_LOGIN_NET_DISCONNECT;
	public static String TIP_LOGIN_NET_ERROR;
	public static String TIP_LOGOUT;

	public static String TIP_INPUT_ORIGIN_PASSWORD;
	public static String TIP_INPUT_NEW_PASSWORD;
	public static String TIP_INPUT_CONFIRM_PASSWORD;
	public static String TIP_DIFFRERNT_NEW_PASSWORD;
	/**
	 * TIP_INPUT_CARD and TIP_INPUT_PASSWORD are read from the tip_card_empty and
	 * tip_password_empty resources, not tip_input_ ones, so search by those names when changing
	 * the text.
	 */
	public static String TIP_INPUT_CARD;
	public static String TIP_INPUT_PASSWORD;
	public static String TIP_NO_BIND_USER;

	/**
	 * Input prompts for the blood pressure form fields, each read from a tip_input_ resource.
	 */
	public static String TIP_INPUT_HIGH_PRESSURE;
	public static String TIP_INPUT_LOW_PRESSURE;
	public static String TIP_INPUT_HEART_RATE;
	public static String TIP_INPUT_DATE_TIME;

	public static String TIP_INPUT_SUGAR;
	
	public static String TIP_INPUT_USER_NAME;
	public static String TIP_INPUT_USER_IDCARD;
	public static String TIP_INPUT_USER_PHONE;
	public static String TIP_INPUT_USER_HEIGHT;
	public static String TIP_INPUT_USER_WEIGHT;
	public static String TIP_INPUT_USER_ADDRESS;
	
	// 折线图
	public static String TIP_PRESSURE;
	/**
	 * TIP_PRESSURE and TIP_SUGAR, like all the chart fields below, are read from page_ resources
	 * even though their names start with TIP.
	 */
	public static String TIP_SUGAR;

	public static String TIP_PRESSURE_LINE_CHART;
	public static String TIP_SUGAR_LINE_CHART;

	public static String TIP_NO_DATA;
	public static String TIP_PRESSURE_HIGH_LIMIT;
	public static String TIP_PRESSURE_LOW_LIMIT;

	public static String TIP_SUGAR_LOW_LIMIT;
	public static String TIP_SUGAR_HIGH_LIMIT;
	public static String TIP_SUGAR_HIGH_EAT_LIMIT;

	// 饼图
	public static String TIP_PRESSURE_PIE_CHART;
	public static String TIP_SUGAR_PIE_CHART;

	public static String TIP_PRESSURE_TYPE_NORMAL;
	public static String TIP_PRESSURE_TYPE_SLIGHT;
	public static String TIP_PRESSURE_TYPE_HIGH;
	public static String TIP_PRESSURE_TYPE_SIGN;

	public static String TIP_PRESSURE_LOW_SIGN;
	public static String TIP_PRESSURE_HIGH_SIGN;

	public static String TIP_CHART_DATE;

	public static String TIP_SUGAR_TYPE_NORMAL;
	public static String TIP_SUGAR_TYPE_LOW;
	public static String TIP_SUGAR_TYPE_HIGH;
	public static String TIP_SUGAR_TYPE_SIGN;

	public static String TIP_SUGAR_SIGN;
	public static String TIP_PRESSURE_ABNORMAL;
	/**
	 * Read from the tip_blood_pressure_not_matching resource; the field name is spelled
	 * differently, so search for the resource name rather than the field's.
	 */
	public static String TIP_PRESSURE_NOT_MATICH;
	public static String TIP_SUGAR_ABNORMAL;
	public static String TIP_SUGAR_MEASURE_TYPE;
	public static String TIP_SUGAR_MEASURE_TYPE_EAT;

	// 按钮常量
	public static String BTN_USER_ADD;
	/**
	 * DialogFactory passes BTN_CONFIRM and BTN_CANCEL as button text, so dialogs built before
	 * initial runs get null as their label text.
	 */
	public static String BTN_BACK;
	public static String BTN_ADD;
	public static String BTN_CONFIRM;
	public static String BTN_CANCEL;
	public static String BTN_SAVE;

	/**
	 * Copies each string resource into its field using the context's current resources, so the
	 * values are a snapshot of the locale at call time; call it again after a configuration change
	 * to refresh them. Calling it more than once just overwrites the fields. Only getString is
	 * used, so any Context works, and nothing resets the fields to null afterwards.
	 */
	public static void initial(Context context) {
		// 页面标题
		TITLE_LOGIN = context.getString(R.string.title_login);
		// The assignments are independent, so their order does not matter; a new field needs both
		// a declaration above and a line here, or it stays null.
		TITLE_USER = context.getString(R.string.title_user);
		TITLE_USER_ADD = context.getString(R.string.title_user_add);
		TITLE_ME = context.getString(R.string.title_me);
		TITLE_MESSAGE = context.getString(R.string.title_message);

		TITLE_BLOOD_PRESSURE = context.getString(R.string.page_blood_pressure);
		TITLE_BLOOD_SUGAR = context.getString(R.string.page_blood_sugar);
		TITLE_HEALTH_ANALYSIS = context.getString(R.string.page_health_analysis);
		TITLE_HEALTH_NEWS = context.getString(R.string.page_health_news);
		TITLE_ADD_DATA = context.getString(R.string.title_add_data);
		TITLE_USER_PASSWORD = context.getString(R.string.title_user_password);
		TITLE_USER_INFO = context.getString(R.string.title_user_info);

		// 提示框
		TIP_COMPANY = context.getString(R.string.tip_company);
		TIP_DEFAULT_SENDING = context.getString(R.string.tip_default_sending);
		TIP_ADDING = context.getString(R.string.tip_adding);
		TIP_LOGINING = context.getString(R.string.tip_logining);
		TIP_QUERYING = context.getString(R.string.tip_querying);
		TIP_SUBMITING = context.getString(R.string.tip_submiting);
		TIP_UPDATING = context.getString(R.string.tip_updating);
		TIP_UPDATE_SUCCESS = context.getString(R.string.tip_update_success);

		TIP_LOGIN_USER_NAME_EMPTY = context.getString(R.string.tip_login_user_name_empty);
		TIP_LOGIN_PASSWORD_EMPTY = context.getString(R.string.tip_login_password_empty);
		TIP_LOGIN_PASSWORD_REFUSE = context.getString(R.string.tip_login_password_refuse);
		TIP_LOGIN_NET_DISCONNECT = context.getString(R.string.tip_login_net_disconnect);
		TIP_LOGIN_NET_ERROR = context.getString(R.string.tip_login_net_error);
		TIP_LOGOUT = context.getString(R.string.tip_logout);

		TIP_INPUT_ORIGIN_PASSWORD = context.getString(R.string.tip_input_origin_password);
		TIP_INPUT_NEW_PASSWORD = context.getString(R.string.tip_input_new_password);
		TIP_INPUT_CONFIRM_PASSWORD = context.getString(R.string.tip_input_confirm_password);
		// The resource name is spelled differently from the field name.
		TIP_DIFFRERNT_NEW_PASSWORD = context.getString(R.string.tip_different_new_password);
		TIP_INPUT_CARD = context.getString(R.string.tip_card_empty);
		TIP_INPUT_PASSWORD = context.getString(R.string.tip_password_empty);
		TIP_NO_BIND_USER = context.getString(R.string.tip_no_bind_user);

		TIP_INPUT_HIGH_PRESSURE = context.getString(R.string.tip_input_high_pressure);
		TIP_INPUT_LOW_PRESSURE = context.getString(R.string.tip_input_low_pressure);
		TIP_INPUT_HEART_RATE = context.getString(R.string.tip_input_heart_rate);
		TIP_INPUT_DATE_TIME = context.getString(R.string.tip_input_date_time);

		TIP_INPUT_SUGAR = context.getString(R.string.tip_input_sugar);

		TIP_INPUT_USER_NAME = context.getString(R.string.tip_input_user_name);
		TIP_INPUT_USER_IDCARD = context.getString(R.string.tip_input_user_idcard);
		TIP_INPUT_USER_PHONE = context.getString(R.string.tip_input_user_phone);
		TIP_INPUT_USER_HEIGHT = context.getString(R.string.tip_input_user_height);
		TIP_INPUT_USER_WEIGHT = context.getString(R.string.tip_input_user_weight);
		TIP_INPUT_USER_ADDRESS = context.getString(R.string.tip_input_user_address);
		
		// 折线图
		TIP_PRESSURE = context.getString(R.string.page_pressure);
		TIP_SUGAR = context.getString(R.string.page_sugar);

		TIP_PRESSURE_LINE_CHART = context.getString(R.string.page_pressure_line_chart);
		TIP_SUGAR_LINE_CHART = context.getString(R.string.page_sugar_line_chart);

		TIP_NO_DATA = context.getString(R.string.page_no_data);
		TIP_PRESSURE_HIGH_LIMIT = context.getString(R.string.page_pressure_high_limit);
		TIP_PRESSURE_LOW_LIMIT = context.getString(R.string.page_pressure_low_limit);

		TIP_SUGAR_LOW_LIMIT = context.getString(R.string.page_sugar_low_limit);
		TIP_SUGAR_HIGH_LIMIT = context.getString(R.string.page_sugar_high_limit);
		TIP_SUGAR_HIGH_EAT_LIMIT = context.getString(R.string.page_sugar_high_eat_limit);

		TIP_PRESSURE_PIE_CHART = context.getString(R.string.page_pressure_pie_chart);
		TIP_SUGAR_PIE_CHART = context.getString(R.string.page_sugar_pie_chart);

		TIP_PRESSURE_TYPE_NORMAL = context.getString(R.string.page_pressure_type_normal);
		TIP_PRESSURE_TYPE_SLIGHT = context.getString(R.string.page_pressure_type_slight);
		TIP_PRESSURE_TYPE_HIGH = context.getString(R.string.page_pressure_type_high);
		TIP_PRESSURE_TYPE_SIGN = context.getString(R.string.page_pressure_type_sign);

		TIP_PRESSURE_LOW_SIGN = context.getString(R.string.page_pressure_low_sign);
		TIP_PRESSURE_HIGH_SIGN = context.getString(R.string.page_pressure_high_sign);

		TIP_CHART_DATE = context.getString(R.string.page_chart_date);

		TIP_SUGAR_TYPE_NORMAL = context.getString(R.string.page_sugar_type_normal);
		TIP_SUGAR_TYPE_LOW = context.getString(R.string.page_sugar_type_low);
		TIP_SUGAR_TYPE_HIGH = context.getString(R.string.page_sugar_type_high);
		TIP_SUGAR_TYPE_SIGN = context.getString(R.string.page_sugar_type_sign);

		TIP_SUGAR_SIGN = context.getString(R.string.page_sugar_sign);
		// These three fields read tip_blood_ resources while their neighbours read page_ ones.
		TIP_PRESSURE_ABNORMAL = context.getString(R.string.tip_blood_pressure_abnormal);
		TIP_PRESSURE_NOT_MATICH = context.getString(R.string.tip_blood_pressure_not_matching);
		TIP_SUGAR_ABNORMAL = context.getString(R.string.tip_blood_sugar_abnormal);
		TIP_SUGAR_MEASURE_TYPE = context.getString(R.string.page_sugar_measure_type);
		TIP_SUGAR_MEASURE_TYPE_EAT = context.getString(R.string.page_sugar_measure_type_eat);

		BTN_USER_ADD = context.getString(R.string.btn_user_add);
		BTN_BACK = context.getString(R.string.btn_back);
		BTN_ADD = context.getString(R.string.btn_add);
		BTN_CONFIRM = context.getString(R.string.btn_confirm);
		BTN_CANCEL = context.getString(R.string.btn_cancel);
		BTN_SAVE = context.getString(R.string.btn_save);
	}
}
