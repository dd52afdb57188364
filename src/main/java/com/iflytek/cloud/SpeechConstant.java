/*
 * Collects the fixed strings the SDK uses as parameter names and parameter values, grouped by
 * feature: recognition, dictation, synthesis, understanding, evaluation, wake-up, grammar and
 * lexicon, voiceprint, engine names, engine modes and engine types. The class holds no state and
 * its constructor is private, so it serves only as a namespace. Each member is a compile-time
 * String constant, so its text is copied into calling classes when they compile, and a changed
 * value reaches them only after they are recompiled. Some values repeat under different names, as
 * noted at those members.
 */
package com.iflytek.cloud;

/**
 * SDK参数配置
 * 
 * */
public class SpeechConstant {

	/**
	 * 私有构造函数。
	 * */
	private SpeechConstant() {
	}

	/**
	 * 音频输入源。
	 * */
	public static final String AUDIO_SOURCE = "audio_source";

	/**
	 * 识别输入音频文件路径。
	 * */
	public static final String ASR_SOURCE_PATH = "asr_source_path";

	/**
	 * 识别音频保存路径。
	 * */
	public static final String ASR_AUDIO_PATH = "asr_audio_path";

	/**
	 * 文本BOM设置。
	 */
	public static final String TEXT_BOM = "text_bom";

	/**
	 * 网络连接检测开关。
	 * */
	public static final String NET_CHECK = "net_check";

	/**
	 * 强制登录。
	 */
	public static final String FORCE_LOGIN = "force_login";

	/**
	 * Like most keys here, the value is the constant name in lower case; code that builds keys as
	 * text must match that exact string.
	 */
	public static final String ASR_PTT = "asr_ptt";

	/**
	 * 音频采样率。
	 * */
	public static final String SAMPLE_RATE = "sample_rate";

	/**
	 * 语言。
	 * */
	public static final String LANGUAGE = "language";

	public static final String MFV_DATA_PATH = "mfv_data_path";

	/**
	 * 是否使用端点检测。
	 * */
	public static final String VAD_ENABLE = "vad_enable";

	/**
	 * 前端点静音超时时间。
	 * */
	public static final String VAD_BOS = "vad_bos";

	/**
	 * 后端点静音检测时间。
	 * */
	public static final String VAD_EOS = "vad_eos";

	/**
	 * 网络请求超时时间。
	 * */
	public static final String NET_TIMEOUT = "timeout";

	/**
	 * 是否请求音频焦点。
	 * */
	public static final String KEY_REQUEST_FOCUS = "request_audio_focus";

	/**
	 * 会话超时时间。
	 */
	public static final String KEY_SPEECH_TIMEOUT = "speech_timeout";

	/**
	 * 下一次合成的文本。
	 * */
	public static final String NEXT_TEXT = "next_text";

	/**
	 * 合成数据通知开关。
	 * */
	public static final String TTS_DATA_NOTIFY = "tts_data_notify";

	/**
	 * RESULT_LEVEL and GRAMMAR_LIST follow the same lower-case pattern, so the literal
	 * "result_level" and this constant are the same key.
	 */
	public static final String RESULT_LEVEL = "result_level";

	public static final String GRAMMAR_LIST = "grammar_list";

	/**
	 * 引擎类型。
	 * */
	public static final String ENGINE_TYPE = "engine_type";

	/**
	 * 加载的库名称。
	 */
	public static final String LIB_NAME = "lib_name";

	public static final String SUBJECT = "subject";

	public static final String LOCAL_GRAMMAR_PACKAGE = "local_grammar_package";

	public static final String PARAMS = "params";

	public static final String DATA_TYPE = "data_type";

	/**
	 * CLOUD_GRAMMAR and LOCAL_GRAMMAR are separate strings, so a value stored under one is not
	 * found under the other.
	 */
	public static final String CLOUD_GRAMMAR = "cloud_grammar";

	public static final String LOCAL_GRAMMAR = "local_grammar";

	// ====================== 听写 ======================//

	public static final String IST_SESSION_TRY = "ist_session_try";

	/**
	 * 听写音频保存路径。
	 * */
	public static final String IST_AUDIO_PATH = "ist_audio_path";

	/**
	 * 口音。
	 * */
	public static final String ACCENT = "accent";

	/**
	 * 应用ID。
	 * */
	public static final String APPID = "appid";

	// ===================语音合成 =========================//

	/**
	 * 合成音量。
	 * */
	public static final String VOLUME = "volume";

	/**
	 * 合成音调。
	 * */
	public static final String PITCH = "pitch";

	/**
	 * 合成语速。
	 * */
	public static final String SPEED = "speed";

	/**
	 * 发音人。
	 * */
	public static final String VOICE_NAME = "voice_name";

	/**
	 * 音频流类型。
	 * */
	public static final String STREAM_TYPE = "stream_type";

	/**
	 * 合成音频保存路径
	 */
	public static final String TTS_AUDIO_PATH = "tts_audio_path";

	/**
	 * 合成缓冲时间
	 */
	public static final String TTS_BUFFER_TIME = "tts_buffer_time";

	/**
	 * 结果类型
	 */

	public static final String RESULT_TYPE = "result_type";

	// ====================== 语义理解 ======================//

	/**
	 * 语义理解版本。
	 */
	public static final String NLP_VERSION = "nlp_version";

	/**
	 * 合成拼写信息开关。
	 * */
	public static final String TTS_SPELL_INFO = "tts_spell_info";

	/**
	 * 合成播放状态。
	 * */
	public static final String TTS_PLAY_STATE = "tts_play_state";

	/**
	 * 过滤音频时长。
	 * */
	public static final String FILTER_AUDIO_TIME = "filter_audio_time";

	public static final String IVW_SHOT_WORD = "ivw_shot_word";

	/**
	 * HTTP网络请求代理地址(wap网关)。
	 */
	public static final String WAP_PROXY = "wap_proxy";

	/**
	 * 引擎模式。
	 */
	public static final String ENGINE_MODE = "engine_mode";

	/**
	 * 保持引擎存活开关。
	 */
	public static final String KEEP_ALIVE = "keep_alive";

	/**
	 * 识别无匹配结果时是否报错。
	 */
	public static final String ASR_NOMATCH_ERROR = "asr_nomatch_error";

	/**
	 * 识别被打断时是否报错。
	 * */
	public static final String ASR_INTERRUPT_ERROR = "asr_interrupt_error";

	/**
	 * 声纹会话被打断时是否报错。
	 * */
	public static final String ISV_INTERRUPT_ERROR = "isv_interrupt_error";

	/**
	 * 合成被打断时是否报错。
	 * */
	public static final String TTS_INTERRUPT_ERROR = "tts_interrupt_error";

	/**
	 * 评测被打断时是否报错。
	 * */
	public static final String ISE_INTERRUPT_ERROR = "ise_interrupt_error";

	/**
	 * The value "sid" does not follow the constant name; the name's lower-case form,
	 * "ist_session_id", would be a different key.
	 */
	public static final String IST_SESSION_ID = "sid";

	public static final String ASR_DWA = "asr_dwa";

	/**
	 * 识别引擎N-best设置。
	 * */
	public static final String ASR_NBEST = "asr_nbest";

	/**
	 * 识别引擎W-best设置。
	 * */
	public static final String ASR_WBEST = "asr_wbest";

	public static final String ASR_NET_PERF = "asr_net_perf";

	/**
	 * The ISE_ prefix is not part of the value: "category" is the key, and the same holds for
	 * ISE_ENT, ISE_AUTO_TRACKING, ISE_TRACK_TYPE and ISE_PARSED below.
	 */
	public static final String ISE_CATEGORY = "category";

	public static final String ISE_ENT = "ent";

	/**
	 * 评测输入音频路径
	 */
	public static final String ISE_SOURCE_PATH = "ise_source_path";

	/**
	 * 评测音频保存地址
	 */
	public static final String ISE_AUDIO_PATH = "ise_audio_path";

	public static final String ISE_AUTO_TRACKING = "auto_tracking";

	public static final String LOCAL_SPEAKERS = "local_speakers";

	/**
	 * 模型ID
	 */
	public static final String ISE_USER_MODEL_ID = "user_model_id";

	public static final String ISE_TRACK_TYPE = "track_type";

	public static final String ISE_PARSED = "parsed";

	/**
	 * Both "spos" and "syncid" differ from their constant names, so use the constants rather than
	 * retyping the strings.
	 */
	public static final String IST_AUDIO_UPLOADED = "spos";

	public static final String IST_SYNC_ID = "syncid";

	/**
	 * 背景音
	 * */
	public static final String BACKGROUND_SOUND = "background_sound";

	/**
	 * 领域
	 * */
	public static final String DOMAIN = "domain";

	/**
	 * 文本
	 * */
	public static final String TEXT = "text";

	/**
	 * 
	 * 音量检测开关
	 * */
	public static final String IVW_VOL_CHECK = "ivw_vol_check";

	/**
	 * 注册次数
	 * */
	public static final String IVW_ENROLL_TIMES = "ivw_enroll_times";

	/**
	 * 注册结果保存路径
	 * */
	public static final String IVW_ENROLL_DEST_PATH = "ivw_enroll_dest_path";

	public static final String IVW_ENROLL_RES_PATH = "ivw_enroll_res_path";

	/**
	 * TMAX and TMIN are two independent keys; nothing in this class ties their values together as
	 * a range.
	 */
	public static final String IVW_ENROLL_TMAX = "ivw_enroll_tmax";

	public static final String IVW_ENROLL_TMIN = "ivw_enroll_tmin";

	public static final String IVW_RES_PATH = "ivw_res_path";

	public static final String IVW_WORD_PATH = "ivw_word_path";

	/**
	 * IVW_SST, ISV_SST, MFV_SST and WFR_SST all equal "sst", so they are one key at runtime and
	 * the prefix only shows which feature the caller means.
	 */
	public static final String IVW_SST = "sst";

	/**
	 * 识别门限
	 * */
	public static final String ASR_THRESHOLD = "asr_threshold";

	// 唤醒门限
	public static final String IVW_THRESHOLD = "ivw_threshold";

	// 混合模式门限
	public static final String MIXED_THRESHOLD = "mixed_threshold";

	/**
	 * 文本编码格式
	 */
	public static final String TEXT_ENCODING = "text_encoding";

	// ====================== 语法与词典 ======================//

	public static final String GRAMMAR_CONTENT = "grammar_content";

	/**
	 * GRAMMAR_* and LEXICON_* mirror each other as content, name and type keys, each value being
	 * its constant name in lower case.
	 */
	public static final String GRAMMAR_NAME = "grammar_name";

	public static final String GRAMMAR_TYPE = "grammar_type";

	public static final String LEXICON_CONTENT = "lexicon_content";

	public static final String LEXICON_NAME = "lexicon_name";

	public static final String LEXICON_TYPE = "lexicon_type";

	// ====================== 声纹 ======================//

	public static final String ISV_AUDIOPATH = "isv_audio_path";

	/**
	 * Equals WFR_AUTHID ("auth_id"), so voiceprint and WFR use one key string for this parameter.
	 */
	public static final String ISV_AUTHID = "auth_id";

	public static final String ISV_CMD = "cmd";

	/**
	 * ISV_PWD's value is "ptxt", not its lower-cased name; the other ISV keys in this group are
	 * likewise short strings without the prefix.
	 */
	public static final String ISV_PWD = "ptxt";

	public static final String ISV_PWDT = "pwdt";

	public static final String ISV_RGN = "rgn";

	public static final String ISV_SST = "sst";

	public static final String ISV_VID = "vid";

	// ====================== MFV ======================//

	public static final String MFV_AFC = "afc";

	/**
	 * MFV keys drop the MFV_ prefix, and MFV_SST repeats the shared "sst" value.
	 */
	public static final String MFV_SCENES = "scenes";

	public static final String MFV_SST = "sst";

	public static final String MFV_SUB = "sub";

	public static final String MFV_VCM = "vcm";

	// ====================== WFR ======================//

	public static final String WFR_AUTHID = "auth_id";

	/**
	 * WFR_GID, WFR_PSET and WFR_SST keep only the suffix as the key.
	 */
	public static final String WFR_GID = "gid";

	public static final String WFR_PSET = "pset";

	public static final String WFR_SST = "sst";

	// ====================== 引擎名称 ======================//

	public static final String ENG_ASR = "asr";

	/**
	 * Engine-name values are short lower-case tags; ENG_ASR, ENG_IVW and ENG_TTS equal
	 * PLUS_LOCAL_ASR, PLUS_LOCAL_IVW and PLUS_LOCAL_TTS, so a comparison by value cannot tell them
	 * apart.
	 */
	public static final String ENG_EVA = "eva";

	public static final String ENG_IVP = "ivp";

	public static final String ENG_IVW = "ivw";

	public static final String ENG_NLU = "nlu";

	public static final String ENG_TTS = "tts";

	public static final String ENG_WFR = "wfr";

	// ====================== 引擎模式 ======================//

	public static final String MODE_AUTO = "auto";

	/**
	 * MODE_* are the values grouped for ENGINE_MODE; MODE_AUTO and TYPE_AUTO are both "auto", so a
	 * check for one also matches the other.
	 */
	public static final String MODE_MSC = "msc";

	public static final String MODE_PLUS = "plus";

	/**
	 * PLUS_LOCAL_ALL is the only value in its group that is not also an engine name.
	 */
	public static final String PLUS_LOCAL_ALL = "all";

	public static final String PLUS_LOCAL_ASR = "asr";

	public static final String PLUS_LOCAL_IVW = "ivw";

	public static final String PLUS_LOCAL_TTS = "tts";

	// ====================== 引擎类型取值 ======================//

	public static final String TYPE_AUTO = "auto";

	/**
	 * TYPE_* are the values grouped for ENGINE_TYPE: "auto", "cloud", "local" and "mix";
	 * String.equals is case sensitive, so "Cloud" would not equal TYPE_CLOUD.
	 */
	public static final String TYPE_CLOUD = "cloud";

	public static final String TYPE_LOCAL = "local";

	public static final String TYPE_MIX = "mix";
}
