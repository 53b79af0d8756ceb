/*
 * Stand-in for libbankpass-customer.so, the native library of the BankPass eKYC SDK that
 * com.selrifen.jcp.generated.bankpass_customer loads and that no registry serves. It holds the natives of
 * com.renrorix.bankpass_ekyc that the app reaches, written from their callers: the class initialisers,
 * BankPassManager.getInstance / start / process, the request-data builder and the response with its meta.
 * The Maven build compiles it with gcc into target/native/libbankpass-customer.so.
 *
 * Licence: start() asks isLicenseValid() first. This stand-in holds no licence and always refuses, so
 * start() answers a response whose meta is EKYCMessage.INVALID_LICENSE and launches nothing.
 *
 * The BankPass reply that process(Intent) reads: spid1://bankpass?data=<B64>, where <B64> is URL-safe
 * Base64 (android.util.Base64.URL_SAFE) of the UTF-8 JSON
 *     {"meta": {"code": "00", "message": "...", "refNo": "R1"}, "data": {"ai": {"level": 3}, ...}}
 * process(String) takes <B64> itself. A reply without meta raises JSONException; without data, getData()
 * is null.
 */
#include <jni.h>

#define PKG "com/renrorix/bankpass_ekyc/"
#define SIG(cls) "L" PKG cls ";"
#define CHECK(env) if ((*env)->ExceptionCheck(env)) return NULL

/* Class initialisers: nothing is kept natively, the Java fields hold each object's state. */
#define CLASS_INIT(name) \
    JNIEXPORT void JNICALL Java_com_renrorix_bankpass_1ekyc_##name##__1_1scpClassInit(JNIEnv *env, jclass cls) {}

CLASS_INIT(model_EKYCRequestDataBuilder)
CLASS_INIT(model_EKYCRequestData)
CLASS_INIT(model_EKYCResponse)
CLASS_INIT(model_EKYCResponseMeta)

static void set_field(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, sig), value);
}

static jobject get_field(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, sig));
}

static jobject call_object(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject arg) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->CallObjectMethod(env, obj, (*env)->GetMethodID(env, cls, name, sig), arg);
}

static jobject json_string(JNIEnv *env, jobject json, const char *key) {
    return call_object(env, json, "optString", "(Ljava/lang/String;)Ljava/lang/String;",
                       (*env)->NewStringUTF(env, key));
}

static jobject new_response(JNIEnv *env, jobject meta, jobject data) {
    jclass cls = (*env)->FindClass(env, PKG "model/EKYCResponse");
    CHECK(env);
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(" SIG("model/EKYCResponseMeta") "Lorg/json/JSONObject;)V");
    return (*env)->NewObject(env, cls, ctor, meta, data);
}

/* ---- BankPassManager ---- */

JNIEXPORT void JNICALL Java_com_renrorix_bankpass_1ekyc_BankPassManager__1_1scpClassInit(JNIEnv *env, jclass cls) {
    jfieldID tag = (*env)->GetStaticFieldID(env, cls, "TAG", "Ljava/lang/String;");
    (*env)->SetStaticObjectField(env, cls, tag, (*env)->NewStringUTF(env, "BankPassManager"));
}

JNIEXPORT jobject JNICALL Java_com_renrorix_bankpass_1ekyc_BankPassManager_getInstance(JNIEnv *env, jclass cls) {
    jfieldID field = (*env)->GetStaticFieldID(env, cls, "instance", SIG("BankPassManager"));
    jobject instance = (*env)->GetStaticObjectField(env, cls, field);
    if (instance == NULL) {
        instance = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
        CHECK(env);
        (*env)->SetStaticObjectField(env, cls, field, instance);
    }
    return instance;
}

JNIEXPORT jboolean JNICALL Java_com_renrorix_bankpass_1ekyc_BankPassManager_isLicenseValid(JNIEnv *env, jobject self, jobject context) {
    return JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_com_renrorix_bankpass_1ekyc_BankPassManager_start(JNIEnv *env, jobject self, jobject activity, jobject requestData) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID licence = (*env)->GetMethodID(env, cls, "isLicenseValid", "(Landroid/content/Context;)Z");
    if ((*env)->CallBooleanMethod(env, self, licence, activity)) {
        /* No licence is held here, so no BankPass launch stands behind the check. */
        return NULL;
    }
    CHECK(env);
    jclass msgCls = (*env)->FindClass(env, PKG "constant/EKYCMessage");
    CHECK(env);
    jobject refused = (*env)->GetStaticObjectField(env, msgCls,
            (*env)->GetStaticFieldID(env, msgCls, "INVALID_LICENSE", SIG("constant/EKYCMessage")));
    jclass metaCls = (*env)->FindClass(env, PKG "model/EKYCResponseMeta");
    CHECK(env);
    jmethodID create = (*env)->GetStaticMethodID(env, metaCls, "createEKYCResponseMeta",
            "(" SIG("constant/EKYCMessage") ")" SIG("model/EKYCResponseMeta"));
    jobject meta = (*env)->CallStaticObjectMethod(env, metaCls, create, refused);
    CHECK(env);
    return new_response(env, meta, NULL);
}

JNIEXPORT jobject JNICALL Java_com_renrorix_bankpass_1ekyc_BankPassManager_process__Ljava_lang_String_2(JNIEnv *env, jobject self, jstring encoded) {
    if (encoded == NULL) {
        return NULL;
    }
    jclass base64 = (*env)->FindClass(env, "android/util/Base64");
    CHECK(env);
    jmethodID decode = (*env)->GetStaticMethodID(env, base64, "decode", "(Ljava/lang/String;I)[B");
    jobject bytes = (*env)->CallStaticObjectMethod(env, base64, decode, encoded,
            (*env)->GetStaticIntField(env, base64, (*env)->GetStaticFieldID(env, base64, "URL_SAFE", "I")));
    CHECK(env);
    jclass stringCls = (*env)->FindClass(env, "java/lang/String");
    jobject text = (*env)->NewObject(env, stringCls,
            (*env)->GetMethodID(env, stringCls, "<init>", "([BLjava/lang/String;)V"), bytes, (*env)->NewStringUTF(env, "UTF-8"));
    CHECK(env);
    jclass jsonCls = (*env)->FindClass(env, "org/json/JSONObject");
    jobject root = (*env)->NewObject(env, jsonCls, (*env)->GetMethodID(env, jsonCls, "<init>", "(Ljava/lang/String;)V"), text);
    CHECK(env);
    jobject metaJson = call_object(env, root, "getJSONObject", "(Ljava/lang/String;)Lorg/json/JSONObject;",
                                   (*env)->NewStringUTF(env, "meta"));
    CHECK(env);
    jobject data = call_object(env, root, "optJSONObject", "(Ljava/lang/String;)Lorg/json/JSONObject;",
                               (*env)->NewStringUTF(env, "data"));
    jclass metaCls = (*env)->FindClass(env, PKG "model/EKYCResponseMeta");
    CHECK(env);
    jmethodID metaCtor = (*env)->GetMethodID(env, metaCls, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    jobject meta = (*env)->NewObject(env, metaCls, metaCtor, json_string(env, metaJson, "code"),
            json_string(env, metaJson, "message"), json_string(env, metaJson, "refNo"));
    CHECK(env);
    return new_response(env, meta, data);
}

JNIEXPORT jobject JNICALL Java_com_renrorix_bankpass_1ekyc_BankPassManager_process__Landroid_content_Intent_2(JNIEnv *env, jobject self, jobject intent) {
    jobject uri = call_object(env, intent, "getData", "()Landroid/net/Uri;", NULL);
    CHECK(env);
    if (uri == NULL) {
        return NULL;
    }
    jobject encoded = call_object(env, uri, "getQueryParameter", "(Ljava/lang/String;)Ljava/lang/String;",
                                  (*env)->NewStringUTF(env, "data"));
    CHECK(env);
    return call_object(env, self, "process", "(Ljava/lang/String;)" SIG("model/EKYCResponse"), encoded);
}

/* ---- EKYCRequestDataBuilder and EKYCRequestData ---- */

#define BUILDER_SETTER(method, field, sig) \
    JNIEXPORT jobject JNICALL Java_com_renrorix_bankpass_1ekyc_model_EKYCRequestDataBuilder_##method(JNIEnv *env, jobject self, jobject value) { \
        set_field(env, self, field, sig, value); \
        return self; \
    }

BUILDER_SETTER(setFlow, "flow", SIG("model/EKYCFlow"))
BUILDER_SETTER(setEkycType, "ekycType", "Ljava/lang/String;")
BUILDER_SETTER(setCardType, "cardType", SIG("model/EKYCCardType"))
BUILDER_SETTER(setRefNo1, "refNo1", "Ljava/lang/String;")
BUILDER_SETTER(setSpUserID, "spUserID", "Ljava/lang/String;")

#define REQUEST_DATA_SIG "(" SIG("model/EKYCFlow") "Ljava/lang/String;" SIG("model/EKYCCardType") "Ljava/lang/String;Ljava/lang/String;)V"

JNIEXPORT jobject JNICALL Java_com_renrorix_bankpass_1ekyc_model_EKYCRequestDataBuilder_createEKYCRequestData(JNIEnv *env, jobject self) {
    jclass cls = (*env)->FindClass(env, PKG "model/EKYCRequestData");
    CHECK(env);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", REQUEST_DATA_SIG),
            get_field(env, self, "flow", SIG("model/EKYCFlow")),
            get_field(env, self, "ekycType", "Ljava/lang/String;"),
            get_field(env, self, "cardType", SIG("model/EKYCCardType")),
            get_field(env, self, "refNo1", "Ljava/lang/String;"),
            get_field(env, self, "spUserID", "Ljava/lang/String;"));
}

JNIEXPORT void JNICALL Java_com_renrorix_bankpass_1ekyc_model_EKYCRequestData_init_000240(JNIEnv *env, jobject self,
        jobject flow, jstring ekycType, jobject cardType, jstring refNo1, jstring spUserID) {
    set_field(env, self, "flow", SIG("model/EKYCFlow"), flow);
    set_field(env, self, "ekycType", "Ljava/lang/String;", ekycType);
    set_field(env, self, "cardType", SIG("model/EKYCCardType"), cardType);
    set_field(env, self, "refNo1", "Ljava/lang/String;", refNo1);
    set_field(env, self, "spUserID", "Ljava/lang/String;", spUserID);
}

/* ---- EKYCResponse and EKYCResponseMeta ---- */

JNIEXPORT void JNICALL Java_com_renrorix_bankpass_1ekyc_model_EKYCResponse_init_000240(JNIEnv *env, jobject self, jobject meta, jobject data) {
    set_field(env, self, "meta", SIG("model/EKYCResponseMeta"), meta);
    set_field(env, self, "data", "Lorg/json/JSONObject;", data);
}

JNIEXPORT jobject JNICALL Java_com_renrorix_bankpass_1ekyc_model_EKYCResponse_getMeta(JNIEnv *env, jobject self) {
    return get_field(env, self, "meta", SIG("model/EKYCResponseMeta"));
}

JNIEXPORT jobject JNICALL Java_com_renrorix_bankpass_1ekyc_model_EKYCResponse_getData(JNIEnv *env, jobject self) {
    return get_field(env, self, "data", "Lorg/json/JSONObject;");
}

JNIEXPORT void JNICALL Java_com_renrorix_bankpass_1ekyc_model_EKYCResponseMeta_init_000240(JNIEnv *env, jobject self,
        jstring code, jstring message, jstring refNo) {
    set_field(env, self, "code", "Ljava/lang/String;", code);
    set_field(env, self, "message", "Ljava/lang/String;", message);
    set_field(env, self, "refNo", "Ljava/lang/String;", refNo);
}

JNIEXPORT void JNICALL Java_com_renrorix_bankpass_1ekyc_model_EKYCResponseMeta_init_000241(JNIEnv *env, jobject self, jobject ekycMessage) {
    set_field(env, self, "code", "Ljava/lang/String;", call_object(env, ekycMessage, "getCode", "()Ljava/lang/String;", NULL));
    set_field(env, self, "message", "Ljava/lang/String;", call_object(env, ekycMessage, "getMessage", "()Ljava/lang/String;", NULL));
    set_field(env, self, "refNo", "Ljava/lang/String;", (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jobject JNICALL Java_com_renrorix_bankpass_1ekyc_model_EKYCResponseMeta_createEKYCResponseMeta__Lcom_renrorix_bankpass_1ekyc_constant_EKYCMessage_2(
        JNIEnv *env, jclass cls, jobject ekycMessage) {
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(" SIG("constant/EKYCMessage") ")V");
    return (*env)->NewObject(env, cls, ctor, ekycMessage);
}

JNIEXPORT jobject JNICALL Java_com_renrorix_bankpass_1ekyc_model_EKYCResponseMeta_getCode(JNIEnv *env, jobject self) {
    return get_field(env, self, "code", "Ljava/lang/String;");
}

JNIEXPORT jobject JNICALL Java_com_renrorix_bankpass_1ekyc_model_EKYCResponseMeta_getMessage(JNIEnv *env, jobject self) {
    return get_field(env, self, "message", "Ljava/lang/String;");
}

JNIEXPORT jobject JNICALL Java_com_renrorix_bankpass_1ekyc_model_EKYCResponseMeta_getRefNo(JNIEnv *env, jobject self) {
    return get_field(env, self, "refNo", "Ljava/lang/String;");
}
