/*
 * Routes string-keyed settings to one of three backing stores: remote config keys are read from
 * ApolloSettings, user-setting keys from UserInfoSettings, and global keys from the
 * settings-package AppSettings. Any other key is rejected with IllegalArgumentException. Every
 * typed getter goes through readValue for the stored string and then parses it, falling back to
 * null or a caller default when parsing fails. Every putter turns its value into a string and
 * hands it to writeValue, which accepts only user and global keys. The three key sets are filled
 * once in the static initializer and decide every routing choice.
 */
package com.orange.note.common;

import android.text.TextUtils;

import com.orange.note.common.settings.ApolloSettings;
import com.orange.note.common.settings.UserInfoSettings;

import java.util.HashSet;

public class AppSettings {
    /**
     * Every key from here through PROBLEM_MODE, plus ASR_ALI_CONFIG, is registered as a
     * user-setting key, with three exceptions: HTTPS is remote config and so read-only, and UUID
     * and ALREADY_READ_PRIVACY are global. The stores are keyed by the string value, not by the
     * field name.
     */
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String IS_LOGIN = "IS_LOGIN";
    public static final String USERNAME = "USERNAME";
    public static final String MOBILE = "MOBILE";
    public static final String PIC_MODE = "pic_mode";
    /**
     * It sits among the user keys but is registered only in REMOTE_CONFIG_KEYS, so reads go to
     * ApolloSettings and any put with this key throws IllegalArgumentException.
     */
    public static final String HTTPS = "https";
    public static final String HEAD_IMG_URL = "HEAD_IMG_URL";
    public static final String TEACHER_ID = "teacher_id";
    public static final String PROVINCE = "province";
    public static final String SCHOOL_YEAR_NAME = "schoolYearName";
    public static final String UNIT_SCHOOL_YEAR_ID = "unitSchoolYearId";
    public static final String UNIT_SCHOOL_YEAR_NAME = "unitSchoolYearName";
    public static final String PEN_MAC_ADDRESS = "pen_mac_address";
    public static final String BIND_PEN_MAC_ADDRESS = "bind_pen_mac_address";
    public static final String BIND_PEN_SUPPER = "bind_pen_supper";
    public static final String PEN_MAC_ADDRESS_MANUAL = "pen_mac_address_manual";
    public static final String PEN_NAME = "pen_name";
    public static final String PEN_BATTERY = "pen_battery";
    public static final String PEN_IS_CHARGING = "pen_is_charging";
    public static final String PEN_TYPE = "pen_type";
    public static final String UNIT_ID = "unit_id";
    public static final String UNIT_NAME = "unit_name";
    public static final String UNIT_LOGO = "unit_logo";
    public static final String AUDIO_SWITCH = "audio_switch";
    public static final String VIBRATOR_SWITCH = "vibrator_switch";
    public static final String ANIMATION_SWITCH = "animation_switch";
    /**
     * Registered in GLOBAL_SETTING_KEYS, so it is served by the settings-package store; clearCache
     * calls only the user-settings store, not this one.
     */
    public static final String UUID = "uuid";
    public static final String IS_CONNECT_PEN = "is_connect_pen";
    /**
     * Also a global key, read and written through the settings-package store in the same way as
     * UUID.
     */
    public static final String ALREADY_READ_PRIVACY = "already_read_privacy";
    public static final String ROLE = "ROLE";
    public static final String SUBJECT_ID_2 = "subject_id_2";
    public static final String SUBJECT_ID_3 = "subject_id_3";
    public static final String SUBJECT_ID_4 = "subject_id_4";
    public static final String EXAM_CLASS_SUBJECT = "exam_class_subject";
    public static final String KNOWLEDGE_CLASS_SUBJECT = "knowledge_class_subject";
    public static final String EXAM_RANK_CLASS_SUBJECT = "exam_rank_class_subject";
    public static final String CAN_PASSWORD = "can_password";
    public static final String LAST_CORRECT_WORKBOOK_ID = "last_correct_workbook_id";
    public static final String LAST_CORRECT_CHAPTER_ID = "last_correct_chapter_id";
    public static final String SUBJECT_NAME = "subject_name";
    public static final String SUBJECT_ID = "subject_id";
    public static final String CLASS_NAME = "class_name";
    public static final String CLASS_ID = "class_id";
    public static final String COURSEWARE_NAME = "courseware_name";
    public static final String COURSEWARE_ID = "courseware_id";
    public static final String WORKBOOK_ID = "workbook_id";
    public static final String WORKBOOK_TYPE = "workbook_type";
    public static final String BROADCAST_TYPE = "broadcast_type";
    public static final String GRADE_ID = "grade_id";
    public static final String GRADE_NAME = "grade_name";
    public static final String CHAPTER_ID = "chapter_id";
    public static final String SCHOOL_YEAR_ID = "schoolYearId";
    public static final String IS_BLUETOOTH_PERMISSION_REJECT = "is_bluetooth_permission_reject";
    public static final String AUTO_RECT = "auto_rect";
    public static final String TAKE_PHOTO_MODE_V2 = "take_photo_mode_v2";
    public static final String WHOLE_PAGE_WIPE_HAND_WRITING = "whole_page_wipe_hand_writing";
    public static final String ERASER_MODE = "eraser_mode";
    public static final String CURRENT_IMAGE_THRESHOLDING = "current_image_thresholding";
    public static final String WIPE_MODE = "wipe_mode";
    public static final String CROP_SWITCH_HAND_REMOVING_MODE = "crop_switch_hand_rmoving_mode";
    public static final String HOME_ADIDS = "HOME_ADIDS";
    public static final String TTS_ENGIN_SHOW_TIPS = "TTS_ENGIN_SHOW_TIPS";
    public static final String DOT_CORRECT_SETTING_MODEL = "DOT_CORRECT_SETTING_MODEL";
    public static final String UNIT_TYPE = "unit_type";
    public static final String PROBLEM_MODE = "problem_mode";
    // 阿里asr 配置信息
    public static final String ASR_ALI_CONFIG = "asr.ali.config";

    /**
     * This key and every constant below it are registered only in REMOTE_CONFIG_KEYS, so each can
     * be read but any put call with them throws. ASR_ALI_CONFIG above has the same dotted style
     * yet is a writable user-setting key.
     */
    public static final String CONFIG_VERSION = "configVersion";

    public static final String PRINT_PACKAGES = "print_packages";
    public static final String HOST_WHITE_LIST = "host_white_list";//网络白名单
    public static final String IMAGE_UPLOAD_MAX_SIZE = "image.upload.maxSize";
    public static final String SEND_WORD_PACKAGES = "send.word.packages";
    public static final String PROBLEM_HTML_TEMPLATE_V2 = "problem.html.template.v2";
    public static final String HTTPDNS_HTTPS = "httpdns.https";
    public static final String LOG_FILE_UPLOAD_USER_WHITELIST = "app.log.file.upload.user.whitelist";
    public static final String DOWNLOAD_APP_H5_URL = "page.downloadapp.h5.url";
    public static final String WORK_TASK_H5_URL = "page.workTask.h5.url";
    public static final String PEN_AUTO_OFF_TIME = "pen.autoOffTime";//自动关闭笔的时间
    public static final String EXPORT_KEJIAN_HTML = "app.export.kejian.html";
    public static final String TOOL_ENABLE_WHITELIST = "app.tool.enable.whitelist";
    public static final String PEN_CONNECT_AUTO_SEARCH = "pen.connect.auto.search";
    public static final String HELP_H5_URL = "page.help.h5.url";
    public static final String MY_CLASS_H5_URL = "page.myClass.h5.url";
    public static final String APP_UPGRADE_CONFIG = "android.app.upgrade.config";
    public static final String CRASH_EXCEPTION_JSON = "android.crash.exception.json";
    public static final String PEN_CLEAR_DOWN_FRONT_DOT = "pen.clear.downFront.dot";
    public static final String ERROR_DOT_UPLOAD_COUNT = "error.dot.upload.count";
    public static final String ERROR_DOT_UPLOAD_MIN_COUNT = "error.dot.upload.min.count";
    public static final String KEFU_WECHAT = "app.kefu.wechat";
    public static final String ZUJUAN_BASKET_H5_URL = "page.zujuan.basket.h5.url";
    public static final String TEST_PAPER_DETAIL_H5_URL = "page.test.paper.detail.h5.url";
    public static final String PROBLEM_LIST_H5_URL = "page.problem.list.h5.url";
    public static final String CURATED_TEST_PAPER_DETAIL_H5_URL = "page.curated.test.paper.detail.h5.url";
    public static final String CURATED_QUESTION_BANK_DETAIL_H5_URL = "page.curated.question.bank.detail.h5.url";
    public static final String LOG_FILE_UPLOAD_OPEN = "app.log.file.upload.open";
    public static final String BBB_SCAN_PENBOX_PREDICATE = "bbb.scan.penbox.predicate";
    public static final String TQL_SCAN_PENBOX_PREDICATE = "tql.scan.penbox.predicate";
    public static final String QUESTION_DETAIL_H5_URL = "page.question.detail.h5.url";
    public static final String NO_TEACH_BOOK_H5_URL = "page.no.teach.book.h5.url";//未教书籍详情
    public static final String PROBLEM_LIST_BY_PHOTO_H5_URL = "page.problem.list.by.photo.h5.url";//扫一扫题目详情
    public static final String REPORT_SETTING_H5_URL = "report.setting.h5.url";//报告设置分享h5
    public static final String REPORT_SHARE_H5_URL = "report.share.h5.url";//作业分享h5
    public static final String REPORT_LIST_H5_URL = "report.list.h5.url";//报告列表h5
    public static final String PROBLEM_HTML_SCALE_TEMPLATE = "problem.html.scaleTemplate";
    public static final String IMAGE_THRESHOLDING_RANGE = "image.thresholding.range";
    public static final String IMAGE_PAPER_UPLOAD_MAX_SIZE = "image.paper.upload.maxSize";
    public static final String IMAGE_THRESHOLDING_RANGE_HAND_REMOVING = "image.thresholding.range.hand.removing";
    public static final String IMAGE_JPG_COMPRESS = "image.jpg.compress";
    public static final String IMAGE_ERASER = "image.eraser";
    public static final String IMAGE_THRESHOLDING = "image.thresholding";
    public static final String DRAW_DOT_TIME_INTERVAL = "draw.dot.time.interval"; //绘制笔迹轨迹间隔
    public static final String DRAW_DOT_TIME_INTERVAL_TEST = "draw.dot.time.interval.test";
    public static final String DOT_BOX_EXPIRATION_DATE = "dot.box.expiration.date"; //点阵盒过期时间
    public static final String BDF_BMATRIX_CORRECT_FILTER_DOT = "bdf.bmatrix.correct.filter.dot";
    public static final String LAST_NO_UP_STROKE_TIMEOUT = "last.noUp.stroke.timeout"; //最后一笔没抬笔时长
    public static final String HOMEWORK_REPORT_H5_URL = "homework.report.h5.url"; //作业报告
    public static final String REPORT_SHARE_NEW_H5_URL = "report.share.new.h5.url"; //作业分享
    public static final String XIAOCHENG_H5_URL = "page.xiaocheng.h5.url"; //校城展示页
    public static final String PROBLEM_EDIT_H5_URL = "page.problem.edit.h5.url"; //题目修改
    public static final String ASR_DOUBAO_SENTENCE = "asr.doubao.sentence";
    public static final String ASR_HOTWORDS = "asr.hotwords";
    public static final String ADMISSIONS_PARENT_MANAGEMENT_H5_URL = "admissions.parent.management.h5.url"; // 招生引流管理
    public static final String AI_ZHIZHEN_REPORT_H5_URL = "ai.zhizhen.report.h5.url"; // 作业智诊报告
    public static final String AI_ZHIZHEN_CLASS_ALL_REPORT_H5_URL = "ai.zhizhen.class.all.report.h5.url"; // 班级智诊总报告
    public static final String AI_ZHIZHEN_CLASS_SINGLE_REPORT_H5_URL = "ai.zhizhen.class.single.report.h5.url"; // 班级智诊单题报告
    public static final String PROBLEM_LIST_FOR_CHOOSE_H5_URL = "page.problem.list.for.choose.h5.url"; // 选题记录

    /**
     * These membership sets decide which store serves a key. They are private and filled only in
     * the static initializer, so routing is fixed once the class is loaded. The capacity of 10 is
     * only a starting size; each set grows to hold all of its keys.
     */
    private static final HashSet<String> USER_SETTING_KEYS = new HashSet<>(10);
    private static final HashSet<String> REMOTE_CONFIG_KEYS;
    private static final HashSet<String> GLOBAL_SETTING_KEYS;

    static {
        // Keys added here are read from and written to UserInfoSettings, the same store that
        // clearCache clears.
        USER_SETTING_KEYS.add(LOGIN_TOKEN);
        USER_SETTING_KEYS.add(IS_LOGIN);
        USER_SETTING_KEYS.add(USERNAME);
        USER_SETTING_KEYS.add(MOBILE);
        USER_SETTING_KEYS.add(PIC_MODE);
        USER_SETTING_KEYS.add(HEAD_IMG_URL);
        USER_SETTING_KEYS.add(TEACHER_ID);
        USER_SETTING_KEYS.add(PROVINCE);
        USER_SETTING_KEYS.add(SCHOOL_YEAR_ID);
        USER_SETTING_KEYS.add(SCHOOL_YEAR_NAME);
        USER_SETTING_KEYS.add(UNIT_SCHOOL_YEAR_ID);
        USER_SETTING_KEYS.add(UNIT_SCHOOL_YEAR_NAME);
        USER_SETTING_KEYS.add(PEN_MAC_ADDRESS);
        USER_SETTING_KEYS.add(BIND_PEN_MAC_ADDRESS);
        USER_SETTING_KEYS.add(BIND_PEN_SUPPER);
        USER_SETTING_KEYS.add(PEN_MAC_ADDRESS_MANUAL);
        USER_SETTING_KEYS.add(PEN_NAME);
        USER_SETTING_KEYS.add(PEN_BATTERY);
        USER_SETTING_KEYS.add(PEN_IS_CHARGING);
        USER_SETTING_KEYS.add(PEN_TYPE);
        USER_SETTING_KEYS.add(UNIT_ID);
        USER_SETTING_KEYS.add(UNIT_NAME);
        USER_SETTING_KEYS.add(UNIT_LOGO);
        USER_SETTING_KEYS.add(AUDIO_SWITCH);
        USER_SETTING_KEYS.add(VIBRATOR_SWITCH);
        USER_SETTING_KEYS.add(ANIMATION_SWITCH);
        USER_SETTING_KEYS.add(IS_CONNECT_PEN);
        USER_SETTING_KEYS.add(ROLE);
        USER_SETTING_KEYS.add(SUBJECT_ID_2);
        USER_SETTING_KEYS.add(SUBJECT_ID_3);
        USER_SETTING_KEYS.add(SUBJECT_ID_4);
        USER_SETTING_KEYS.add(EXAM_CLASS_SUBJECT);
        USER_SETTING_KEYS.add(KNOWLEDGE_CLASS_SUBJECT);
        USER_SETTING_KEYS.add(EXAM_RANK_CLASS_SUBJECT);
        USER_SETTING_KEYS.add(CAN_PASSWORD);
        USER_SETTING_KEYS.add(LAST_CORRECT_WORKBOOK_ID);
        USER_SETTING_KEYS.add(LAST_CORRECT_CHAPTER_ID);
        USER_SETTING_KEYS.add(SUBJECT_NAME);
        USER_SETTING_KEYS.add(SUBJECT_ID);
        USER_SETTING_KEYS.add(CLASS_NAME);
        USER_SETTING_KEYS.add(CLASS_ID);
        USER_SETTING_KEYS.add(COURSEWARE_NAME);
        USER_SETTING_KEYS.add(COURSEWARE_ID);
        USER_SETTING_KEYS.add(WORKBOOK_ID);
        USER_SETTING_KEYS.add(WORKBOOK_TYPE);
        USER_SETTING_KEYS.add(BROADCAST_TYPE);
        USER_SETTING_KEYS.add(GRADE_ID);
        USER_SETTING_KEYS.add(GRADE_NAME);
        USER_SETTING_KEYS.add(CHAPTER_ID);
        USER_SETTING_KEYS.add(IS_BLUETOOTH_PERMISSION_REJECT);
        USER_SETTING_KEYS.add(AUTO_RECT);
        USER_SETTING_KEYS.add(TAKE_PHOTO_MODE_V2);
        USER_SETTING_KEYS.add(WHOLE_PAGE_WIPE_HAND_WRITING);
        USER_SETTING_KEYS.add(ERASER_MODE);
        USER_SETTING_KEYS.add(CURRENT_IMAGE_THRESHOLDING);
        USER_SETTING_KEYS.add(WIPE_MODE);
        USER_SETTING_KEYS.add(CROP_SWITCH_HAND_REMOVING_MODE);
        USER_SETTING_KEYS.add(HOME_ADIDS);
        USER_SETTING_KEYS.add(TTS_ENGIN_SHOW_TIPS);
        USER_SETTING_KEYS.add(DOT_CORRECT_SETTING_MODEL);
        USER_SETTING_KEYS.add(UNIT_TYPE);
        USER_SETTING_KEYS.add(PROBLEM_MODE);
        USER_SETTING_KEYS.add(ASR_ALI_CONFIG);

        // readValue serves these keys from ApolloSettings and checks this set first, so a key also
        // listed in another set would still be read from ApolloSettings.
        REMOTE_CONFIG_KEYS = new HashSet<>(10);
        REMOTE_CONFIG_KEYS.add(CONFIG_VERSION);
        REMOTE_CONFIG_KEYS.add(HTTPS);
        REMOTE_CONFIG_KEYS.add(PRINT_PACKAGES);
        REMOTE_CONFIG_KEYS.add(HOST_WHITE_LIST);
        REMOTE_CONFIG_KEYS.add(IMAGE_UPLOAD_MAX_SIZE);
        REMOTE_CONFIG_KEYS.add(SEND_WORD_PACKAGES);
        REMOTE_CONFIG_KEYS.add(PROBLEM_HTML_TEMPLATE_V2);
        REMOTE_CONFIG_KEYS.add(HTTPDNS_HTTPS);
        REMOTE_CONFIG_KEYS.add(LOG_FILE_UPLOAD_USER_WHITELIST);
        REMOTE_CONFIG_KEYS.add(DOWNLOAD_APP_H5_URL);
        REMOTE_CONFIG_KEYS.add(WORK_TASK_H5_URL);
        REMOTE_CONFIG_KEYS.add(PEN_AUTO_OFF_TIME);
        REMOTE_CONFIG_KEYS.add(EXPORT_KEJIAN_HTML);
        REMOTE_CONFIG_KEYS.add(TOOL_ENABLE_WHITELIST);
        REMOTE_CONFIG_KEYS.add(PEN_CONNECT_AUTO_SEARCH);
        REMOTE_CONFIG_KEYS.add(HELP_H5_URL);
        REMOTE_CONFIG_KEYS.add(MY_CLASS_H5_URL);
        REMOTE_CONFIG_KEYS.add(APP_UPGRADE_CONFIG);
        REMOTE_CONFIG_KEYS.add(CRASH_EXCEPTION_JSON);
        REMOTE_CONFIG_KEYS.add(PEN_CLEAR_DOWN_FRONT_DOT);
        REMOTE_CONFIG_KEYS.add(ERROR_DOT_UPLOAD_COUNT);
        REMOTE_CONFIG_KEYS.add(ERROR_DOT_UPLOAD_MIN_COUNT);
        REMOTE_CONFIG_KEYS.add(KEFU_WECHAT);
        REMOTE_CONFIG_KEYS.add(ZUJUAN_BASKET_H5_URL);
        REMOTE_CONFIG_KEYS.add(TEST_PAPER_DETAIL_H5_URL);
        REMOTE_CONFIG_KEYS.add(PROBLEM_LIST_H5_URL);
        REMOTE_CONFIG_KEYS.add(CURATED_TEST_PAPER_DETAIL_H5_URL);
        REMOTE_CONFIG_KEYS.add(CURATED_QUESTION_BANK_DETAIL_H5_URL);
        REMOTE_CONFIG_KEYS.add(LOG_FILE_UPLOAD_OPEN);
        REMOTE_CONFIG_KEYS.add(BBB_SCAN_PENBOX_PREDICATE);
        REMOTE_CONFIG_KEYS.add(TQL_SCAN_PENBOX_PREDICATE);
        REMOTE_CONFIG_KEYS.add(QUESTION_DETAIL_H5_URL);
        REMOTE_CONFIG_KEYS.add(NO_TEACH_BOOK_H5_URL);
        REMOTE_CONFIG_KEYS.add(PROBLEM_LIST_BY_PHOTO_H5_URL);
        REMOTE_CONFIG_KEYS.add(REPORT_SETTING_H5_URL);
        REMOTE_CONFIG_KEYS.add(REPORT_SHARE_H5_URL);
        REMOTE_CONFIG_KEYS.add(REPORT_LIST_H5_URL);
        REMOTE_CONFIG_KEYS.add(PROBLEM_HTML_SCALE_TEMPLATE);
        REMOTE_CONFIG_KEYS.add(IMAGE_THRESHOLDING_RANGE);
        REMOTE_CONFIG_KEYS.add(IMAGE_PAPER_UPLOAD_MAX_SIZE);
        REMOTE_CONFIG_KEYS.add(IMAGE_THRESHOLDING_RANGE_HAND_REMOVING);
        REMOTE_CONFIG_KEYS.add(IMAGE_JPG_COMPRESS);
        REMOTE_CONFIG_KEYS.add(IMAGE_ERASER);
        REMOTE_CONFIG_KEYS.add(IMAGE_THRESHOLDING);
        REMOTE_CONFIG_KEYS.add(DRAW_DOT_TIME_INTERVAL);
        REMOTE_CONFIG_KEYS.add(DRAW_DOT_TIME_INTERVAL_TEST);
        REMOTE_CONFIG_KEYS.add(DOT_BOX_EXPIRATION_DATE);
        REMOTE_CONFIG_KEYS.add(BDF_BMATRIX_CORRECT_FILTER_DOT);
        REMOTE_CONFIG_KEYS.add(LAST_NO_UP_STROKE_TIMEOUT);
        REMOTE_CONFIG_KEYS.add(HOMEWORK_REPORT_H5_URL);
        REMOTE_CONFIG_KEYS.add(REPORT_SHARE_NEW_H5_URL);
        REMOTE_CONFIG_KEYS.add(XIAOCHENG_H5_URL);
        REMOTE_CONFIG_KEYS.add(PROBLEM_EDIT_H5_URL);
        REMOTE_CONFIG_KEYS.add(ASR_DOUBAO_SENTENCE);
        REMOTE_CONFIG_KEYS.add(ASR_HOTWORDS);
        REMOTE_CONFIG_KEYS.add(ADMISSIONS_PARENT_MANAGEMENT_H5_URL);
        REMOTE_CONFIG_KEYS.add(AI_ZHIZHEN_REPORT_H5_URL);
        REMOTE_CONFIG_KEYS.add(AI_ZHIZHEN_CLASS_ALL_REPORT_H5_URL);
        REMOTE_CONFIG_KEYS.add(AI_ZHIZHEN_CLASS_SINGLE_REPORT_H5_URL);
        REMOTE_CONFIG_KEYS.add(PROBLEM_LIST_FOR_CHOOSE_H5_URL);


        // Global keys go to com.orange.note.common.settings.AppSettings, which is written with its
        // full name because it has the same simple name as this class.
        GLOBAL_SETTING_KEYS = new HashSet<>(10);
        GLOBAL_SETTING_KEYS.add(UUID);
        GLOBAL_SETTING_KEYS.add(ALREADY_READ_PRIVACY);
    }

    /**
     * Only UserInfoSettings is called here; the remote config and global stores are not.
     */
    public static void clearCache() {
        UserInfoSettings.INSTANCE.clear();
    }

    /**
     * Shorthand for getBooleanOrDefault with a default of false, so a missing or empty value reads
     * as false.
     */
    public static boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBooleanOrDefault(key, defaultValue);
    }

    /**
     * The default applies only when the stored string is null or empty. Any other text goes to
     * Boolean.parseBoolean, which yields true only for "true" in any letter case. For example,
     * "TRUE" gives true, while "1" or "yes" gives false even when defaultValue is true. An unknown
     * key still throws from readValue.
     */
    public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        String v = readValue(key);
        if (TextUtils.isEmpty(v)) {
            return defaultValue;
        } else {
            return Boolean.parseBoolean(v);
        }
    }

    /**
     * Returns null when no number can be read. Float.parseFloat throws NullPointerException for a
     * null string, unlike the integer parsers, which is why there is a second catch type.
     * parseFloat also trims surrounding whitespace and accepts forms such as "1.5f" or "NaN", so "
     * 2.5 " gives 2.5.
     */
    public static Float getFloat(String key) {
        String v = readValue(key);
        try {
            return Float.parseFloat(v);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Parses the same way as getFloat but returns defaultValue instead of null; for example, an
     * empty stored string gives defaultValue because parseFloat rejects it.
     */
    public static Float getFloatOrDefault(String key, float defaultValue) {
        String v = readValue(key);
        try {
            return Float.parseFloat(v);
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    /**
     * Integer.parseInt reports a null string as NumberFormatException, so this one catch covers
     * both a missing value and bad text by returning null. Values outside the int range fail as
     * well: "3000000000" gives null here, while getLong parses it. Unlike parseFloat, parseInt
     * does not trim, so " 12" also gives null.
     */
    public static Integer getInt(String key) {
        String v = readValue(key);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer getInt(String key, int defaultValue) {
        return getIntOrDefault(key, defaultValue);
    }

    /**
     * Parses the same way as getInt but falls back to defaultValue, so the result is never null; a
     * stored "12" gives 12, and "1.5" gives defaultValue.
     */
    public static Integer getIntOrDefault(String key, int defaultValue) {
        String v = readValue(key);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Long.parseLong, like parseInt, throws NumberFormatException for null, empty or out-of-range
     * text, and each of these cases returns null.
     */
    public static Long getLong(String key) {
        String v = readValue(key);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Long getLong(String key, long defaultValue) {
        return getLongOrDefault(key, defaultValue);
    }

    /**
     * Returns defaultValue wherever getLong would return null; for example, a stored "abc" with a
     * default of 0 gives 0.
     */
    public static Long getLongOrDefault(String key, long defaultValue) {
        String v = readValue(key);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * This is the single lookup used by every getter. It is static synchronized, so it and
     * writeValue share the class lock, and a read never overlaps a write made through this class.
     * The sets are checked in the order remote, user, global, so a key present in several sets is
     * read from the first match.
     */
    private static synchronized String readValue(String key) {
        if (REMOTE_CONFIG_KEYS.contains(key)) {
            return ApolloSettings.INSTANCE.get(key);
        } else if (USER_SETTING_KEYS.contains(key)) {
            return UserInfoSettings.INSTANCE.get(key);
        } else if (GLOBAL_SETTING_KEYS.contains(key)) {
            return com.orange.note.common.settings.AppSettings.INSTANCE.get(key);
        } else {
            // The getters catch only parse exceptions, so this error reaches the caller even from
            // the variants that take a default.
            throw new IllegalArgumentException("unknown settings name");
        }
    }

    /**
     * Passing null as the default makes a missing or empty value come back as null.
     */
    public static String getString(String key) {
        return getStringOrDefault(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return getStringOrDefault(key, defaultValue);
    }

    /**
     * An empty stored string is treated like a missing one and yields defaultValue rather than the
     * empty string.
     */
    public static String getStringOrDefault(String key, String defaultValue) {
        String v = readValue(key);
        if (TextUtils.isEmpty(v)) {
            return defaultValue;
        } else {
            return v;
        }
    }

    /**
     * Stores "true" or "false". The result is always true, because writeValue either accepts the
     * key or throws.
     */
    public static boolean putBoolean(String key, boolean value) {
        return writeValue(key, String.valueOf(value));
    }

    /**
     * A null Float is passed on as a null string; going through putString still reaches the same
     * writeValue as the other putters.
     */
    public static boolean putFloat(String key, Float value) {
        return putString(key, value == null ? null : String.valueOf(value));
    }

    /**
     * String.valueOf on the Integer gives plain decimal text such as "42", which getInt parses
     * back.
     */
    public static boolean putInt(String key, Integer value) {
        return writeValue(key, value == null ? null : String.valueOf(value));
    }

    /**
     * Converts the same way as putInt; a stored 3000000000L reads back through getLong but makes
     * getInt return null.
     */
    public static boolean putLong(String key, Long value) {
        return writeValue(key, value == null ? null : String.valueOf(value));
    }

    // Remote config keys are read-only and fall through to the exception
    private static synchronized boolean writeValue(String key, String v) {
        // User keys are checked before global keys; a return of true only means the key was routed
        // to a store.
        if (USER_SETTING_KEYS.contains(key)) {
            UserInfoSettings.INSTANCE.put(key, v);
            return true;
        } else if (GLOBAL_SETTING_KEYS.contains(key)) {
            com.orange.note.common.settings.AppSettings.INSTANCE.put(key, v);
            return true;
        } else {
            // Both remote config keys and unknown keys end here, so the put methods accept only
            // user and global keys.
            throw new IllegalArgumentException("unknown settings name");
        }

    }

    /**
     * Passes the string unchanged, so an empty string is stored as empty, even though getString
     * would then return the caller's default.
     */
    public static boolean putString(String key, String value) {
        return writeValue(key, value);
    }
}
