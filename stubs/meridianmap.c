/*
 * Stand-in for the native map renderer (libmeridianmap-shared) that MapJNILib loads; the maker's
 * renderer is not available. It draws nothing: it keeps what it is given (surface size, map size
 * from the SVG's width/height/viewBox, view transform, map scale, committed markers, location dot,
 * direction paths and step) and answers getMapRect, onDrawFrame's RenderResult and hitTest from it.
 * Built by the Maven build with gcc into target/native/libmeridianmap-shared.so.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jlong id;
    float x, y;           /* map position */
    float ax, ay;         /* anchor, fractions of image size */
    float w, h;           /* image size in pixels, times the marker's scale */
    int collision;
    int disabled;
} MarkerState;

static int surfaceW, surfaceH;
static float mapX, mapY, mapW, mapH;
static int mapLoaded, paused;
/* android.graphics.Matrix values: scaleX, skewX, transX, skewY, scaleY, transY, persp0..2 */
static float transform[9] = {1, 0, 0, 0, 1, 0, 0, 0, 1};
static float mapScale = 1;
static int backgroundColor;

static int dotShown, dotPathId;
static float dotValues[5];

static float **paths;
static int *pathLengths;
static int pathCount, pathStep = -1;
static int pathColorActive, pathColorInactive;
static float pathStrokeWeight;

static MarkerState *markers;
static int markerCount, markerCapacity;

static void mapToScreen(float x, float y, float *sx, float *sy) {
    *sx = transform[0] * x + transform[1] * y + transform[2];
    *sy = transform[3] * x + transform[4] * y + transform[5];
}

static void screenToMap(float sx, float sy, float *x, float *y) {
    float det = transform[0] * transform[4] - transform[1] * transform[3];
    float dx = sx - transform[2], dy = sy - transform[5];
    if (det == 0) {
        *x = dx;
        *y = dy;
        return;
    }
    *x = (transform[4] * dx - transform[1] * dy) / det;
    *y = (transform[0] * dy - transform[3] * dx) / det;
}

/* Screen rectangle {left, top, right, bottom} of a marker's image. */
static void markerRect(const MarkerState *m, float r[4]) {
    float sx, sy;
    mapToScreen(m->x, m->y, &sx, &sy);
    r[0] = sx - m->ax * m->w;
    r[1] = sy - m->ay * m->h;
    r[2] = r[0] + m->w;
    r[3] = r[1] + m->h;
}

/* Value of attribute name="..." inside the svg start tag, or NULL when absent. */
static const char *svgAttribute(const char *tag, const char *end, const char *name) {
    size_t n = strlen(name);
    const char *p;
    for (p = tag; p + n + 2 < end; p++) {
        if ((p[-1] == ' ' || p[-1] == '\n' || p[-1] == '\t' || p[-1] == '\r')
                && strncmp(p, name, n) == 0 && p[n] == '=' && (p[n + 1] == '"' || p[n + 1] == '\'')) {
            return p + n + 2;
        }
    }
    return NULL;
}

static int loadMap(JNIEnv *env, jstring svgData) {
    const char *svg, *tag, *end, *v;
    float w = 0, h = 0;
    mapLoaded = 0;
    mapX = mapY = mapW = mapH = 0;
    if (svgData == NULL) {
        return 0;
    }
    svg = (*env)->GetStringUTFChars(env, svgData, NULL);
    tag = strstr(svg, "<svg");
    end = tag ? strchr(tag, '>') : NULL;
    if (end != NULL) {
        tag += 4;
        if ((v = svgAttribute(tag, end, "width")) != NULL) {
            w = strtof(v, NULL);
        }
        if ((v = svgAttribute(tag, end, "height")) != NULL) {
            h = strtof(v, NULL);
        }
        if ((v = svgAttribute(tag, end, "viewBox")) != NULL) {
            float box[4];
            if (sscanf(v, "%f%*[ ,]%f%*[ ,]%f%*[ ,]%f", &box[0], &box[1], &box[2], &box[3]) == 4) {
                mapX = box[0];
                mapY = box[1];
                w = box[2];
                h = box[3];
            }
        }
    }
    (*env)->ReleaseStringUTFChars(env, svgData, svg);
    if (w > 0 && h > 0) {
        mapW = w;
        mapH = h;
        mapLoaded = 1;
    }
    return mapLoaded;
}

static void clearPaths(void) {
    int i;
    for (i = 0; i < pathCount; i++) {
        free(paths[i]);
    }
    free(paths);
    free(pathLengths);
    paths = NULL;
    pathLengths = NULL;
    pathCount = 0;
    pathStep = -1;
}

static int findMarker(jlong id) {
    int i;
    for (i = 0; i < markerCount; i++) {
        if (markers[i].id == id) {
            return i;
        }
    }
    return -1;
}

static void removeMarker(jlong id) {
    int i = findMarker(id);
    if (i >= 0) {
        memmove(&markers[i], &markers[i + 1], (markerCount - i - 1) * sizeof(MarkerState));
        markerCount--;
    }
}

static void readPair(JNIEnv *env, jobject obj, jmethodID mid, float *a, float *b) {
    jfloatArray arr = (jfloatArray) (*env)->CallObjectMethod(env, obj, mid);
    jfloat v[2] = {0, 0};
    if (arr != NULL && (*env)->GetArrayLength(env, arr) >= 2) {
        (*env)->GetFloatArrayRegion(env, arr, 0, 2, v);
    }
    *a = v[0];
    *b = v[1];
    (*env)->DeleteLocalRef(env, arr);
}

/* Snapshot of a marker as committed; the texture size comes from getNativeBitmap/getSize. */
static void storeMarker(JNIEnv *env, jobject marker) {
    jclass cls = (*env)->GetObjectClass(env, marker);
    MarkerState m;
    jobject bitmap;
    jintArray sizeArr;
    jint size[2] = {0, 0};
    int i;

    m.id = (*env)->CallLongMethod(env, marker, (*env)->GetMethodID(env, cls, "getId", "()J"));
    readPair(env, marker, (*env)->GetMethodID(env, cls, "getPosition", "()[F"), &m.x, &m.y);
    readPair(env, marker, (*env)->GetMethodID(env, cls, "getAnchor", "()[F"), &m.ax, &m.ay);
    bitmap = (*env)->CallObjectMethod(env, marker,
            (*env)->GetMethodID(env, cls, "getNativeBitmap", "()Landroid/graphics/Bitmap;"));
    (*env)->DeleteLocalRef(env, bitmap);
    sizeArr = (jintArray) (*env)->CallObjectMethod(env, marker, (*env)->GetMethodID(env, cls, "getSize", "()[I"));
    if (sizeArr != NULL && (*env)->GetArrayLength(env, sizeArr) >= 2) {
        (*env)->GetIntArrayRegion(env, sizeArr, 0, 2, size);
    }
    (*env)->DeleteLocalRef(env, sizeArr);
    m.w = size[0] * (*env)->CallFloatMethod(env, marker, (*env)->GetMethodID(env, cls, "getXScale", "()F"));
    m.h = size[1] * (*env)->CallFloatMethod(env, marker, (*env)->GetMethodID(env, cls, "getYScale", "()F"));
    m.collision = (*env)->CallBooleanMethod(env, marker, (*env)->GetMethodID(env, cls, "getCollision", "()Z"));
    m.disabled = (*env)->CallBooleanMethod(env, marker, (*env)->GetMethodID(env, cls, "isDisabled", "()Z"));
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }

    i = findMarker(m.id);
    if (i < 0) {
        if (markerCount == markerCapacity) {
            markerCapacity = markerCapacity ? markerCapacity * 2 : 16;
            markers = realloc(markers, markerCapacity * sizeof(MarkerState));
        }
        i = markerCount++;
    }
    markers[i] = m;
}

JNIEXPORT void JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_onSurfaceCreated(JNIEnv *env, jclass c) {
    surfaceW = surfaceH = 0;
}

JNIEXPORT void JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_onSurfaceChanged(JNIEnv *env, jclass c,
        jint width, jint height) {
    surfaceW = width;
    surfaceH = height;
}

JNIEXPORT jboolean JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_onMapChanged(JNIEnv *env, jclass c,
        jstring svgData) {
    return loadMap(env, svgData) ? JNI_TRUE : JNI_FALSE;
}

/* Fills renderResult.json with one collision set per overlapping pair of colliding markers. */
JNIEXPORT jboolean JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_onDrawFrame(JNIEnv *env, jclass c,
        jboolean pausedArg, jobject renderResult) {
    size_t cap = 64, len = 0;
    char *json;
    int i, j, first = 1;
    jstring str;
    jclass cls;

    if (pausedArg || paused || !mapLoaded) {
        return JNI_FALSE;
    }
    if (renderResult == NULL) {
        return JNI_TRUE;
    }
    json = malloc(cap);
    len = (size_t) sprintf(json, "{\"log\":[{\"collisionSets\":[");
    for (i = 0; i < markerCount; i++) {
        float a[4];
        if (!markers[i].collision || markers[i].disabled) {
            continue;
        }
        markerRect(&markers[i], a);
        for (j = i + 1; j < markerCount; j++) {
            float b[4];
            if (!markers[j].collision || markers[j].disabled) {
                continue;
            }
            markerRect(&markers[j], b);
            if (a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3]) {
                if (len + 64 > cap) {
                    cap *= 2;
                    json = realloc(json, cap);
                }
                len += (size_t) sprintf(json + len, "%s{\"ids\":[%lld,%lld]}", first ? "" : ",",
                        (long long) markers[i].id, (long long) markers[j].id);
                first = 0;
            }
        }
    }
    if (len + 8 > cap) {
        json = realloc(json, cap + 8);
    }
    strcpy(json + len, "]}]}");
    str = (*env)->NewStringUTF(env, json);
    free(json);
    cls = (*env)->GetObjectClass(env, renderResult);
    (*env)->SetObjectField(env, renderResult, (*env)->GetFieldID(env, cls, "json", "Ljava/lang/String;"), str);
    (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, str);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_onPause(JNIEnv *env, jclass c) {
    paused = 1;
}

JNIEXPORT void JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_onResume(JNIEnv *env, jclass c,
        jstring svgData) {
    paused = 0;
    if (svgData != NULL) {
        loadMap(env, svgData);
    }
}

/* The part of the map the surface shows, {left, top, right, bottom} in map units; the whole map
 * when no surface size is known yet. */
JNIEXPORT jfloatArray JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_getMapRect(JNIEnv *env, jclass c) {
    float r[4];
    jfloatArray arr = (*env)->NewFloatArray(env, 4);
    if (surfaceW <= 0 || surfaceH <= 0) {
        r[0] = mapX;
        r[1] = mapY;
        r[2] = mapX + mapW;
        r[3] = mapY + mapH;
    } else {
        float xs[4], ys[4];
        int i;
        screenToMap(0, 0, &xs[0], &ys[0]);
        screenToMap((float) surfaceW, 0, &xs[1], &ys[1]);
        screenToMap(0, (float) surfaceH, &xs[2], &ys[2]);
        screenToMap((float) surfaceW, (float) surfaceH, &xs[3], &ys[3]);
        r[0] = r[2] = xs[0];
        r[1] = r[3] = ys[0];
        for (i = 1; i < 4; i++) {
            if (xs[i] < r[0]) r[0] = xs[i];
            if (xs[i] > r[2]) r[2] = xs[i];
            if (ys[i] < r[1]) r[1] = ys[i];
            if (ys[i] > r[3]) r[3] = ys[i];
        }
    }
    (*env)->SetFloatArrayRegion(env, arr, 0, 4, r);
    return arr;
}

JNIEXPORT void JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_setTransform(JNIEnv *env, jclass c,
        jfloatArray mat) {
    jsize n;
    if (mat == NULL) {
        return;
    }
    n = (*env)->GetArrayLength(env, mat);
    (*env)->GetFloatArrayRegion(env, mat, 0, n < 9 ? n : 9, transform);
}

JNIEXPORT void JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_setLocationDot(JNIEnv *env, jclass c,
        jfloat x, jfloat y, jfloat invertedMapTransformScale,
        jfloat invertedAdjustedMapTransformScale, jfloat scale, jint pathId) {
    dotValues[0] = x;
    dotValues[1] = y;
    dotValues[2] = invertedMapTransformScale;
    dotValues[3] = invertedAdjustedMapTransformScale;
    dotValues[4] = scale;
    dotPathId = pathId;
    dotShown = 1;
}

JNIEXPORT void JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_clearLocationDot(JNIEnv *env, jclass c) {
    dotShown = 0;
}

JNIEXPORT void JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_setBackgroundColor(JNIEnv *env, jclass c,
        jint color) {
    backgroundColor = color;
}

JNIEXPORT void JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_setMapScale(JNIEnv *env, jclass c,
        jfloat scale) {
    mapScale = scale;
}

JNIEXPORT void JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_clearDirectionPath(JNIEnv *env, jclass c) {
    clearPaths();
}

JNIEXPORT jboolean JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_setDirectionPath(JNIEnv *env, jclass c,
        jobjectArray pathArr) {
    jsize n, i;
    clearPaths();
    if (pathArr == NULL || (n = (*env)->GetArrayLength(env, pathArr)) == 0) {
        return JNI_FALSE;
    }
    paths = calloc((size_t) n, sizeof(float *));
    pathLengths = calloc((size_t) n, sizeof(int));
    for (i = 0; i < n; i++) {
        jfloatArray p = (jfloatArray) (*env)->GetObjectArrayElement(env, pathArr, i);
        jsize len = p != NULL ? (*env)->GetArrayLength(env, p) : 0;
        paths[i] = malloc((size_t) (len > 0 ? len : 1) * sizeof(float));
        pathLengths[i] = len;
        if (len > 0) {
            (*env)->GetFloatArrayRegion(env, p, 0, len, paths[i]);
        }
        (*env)->DeleteLocalRef(env, p);
    }
    pathCount = n;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_setDirectionStep(JNIEnv *env, jclass c,
        jint step) {
    if (step < 0 || step >= pathCount) {
        return JNI_FALSE;
    }
    pathStep = step;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_setDirectionPathOptions(JNIEnv *env, jclass c,
        jint colorActive, jint colorInactive, jfloat strokeWeight) {
    pathColorActive = colorActive;
    pathColorInactive = colorInactive;
    pathStrokeWeight = strokeWeight;
}

static jlong textureId(JNIEnv *env, jobject texture) {
    jclass cls;
    jlong id;
    if (texture == NULL) {
        return -1;
    }
    cls = (*env)->GetObjectClass(env, texture);
    id = (*env)->CallLongMethod(env, texture, (*env)->GetMethodID(env, cls, "getId", "()J"));
    (*env)->DeleteLocalRef(env, cls);
    return id;
}

JNIEXPORT jlong JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_setLocationTexture(JNIEnv *env, jclass c,
        jobject texture) {
    return textureId(env, texture);
}

JNIEXPORT jlong JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_setAccuracyTexture(JNIEnv *env, jclass c,
        jobject texture) {
    return textureId(env, texture);
}

JNIEXPORT void JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_clearMarkers(JNIEnv *env, jclass c) {
    markerCount = 0;
}

/* UPDATE and INVALIDATE store the markers' current state, REMOVE drops them; the listener then
 * hears onTransactionComplete. */
JNIEXPORT void JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_commitTransaction(JNIEnv *env, jclass c,
        jobject transaction) {
    jclass cls, typeCls;
    jobject type, listener;
    jobjectArray list;
    jint ordinal;
    jsize n, i;

    if (transaction == NULL) {
        return;
    }
    cls = (*env)->GetObjectClass(env, transaction);
    type = (*env)->CallObjectMethod(env, transaction,
            (*env)->GetMethodID(env, cls, "getType", "()Lcom/valrorio/meridian/maps/Transaction$Type;"));
    typeCls = (*env)->GetObjectClass(env, type);
    ordinal = (*env)->CallIntMethod(env, type, (*env)->GetMethodID(env, typeCls, "ordinal", "()I"));
    list = (jobjectArray) (*env)->CallObjectMethod(env, transaction,
            (*env)->GetMethodID(env, cls, "getMarkers", "()[Lcom/valrorio/meridian/maps/Marker;"));
    n = list != NULL ? (*env)->GetArrayLength(env, list) : 0;
    for (i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
        jobject marker = (*env)->GetObjectArrayElement(env, list, i);
        if (marker != NULL) {
            if (ordinal == 1) {
                removeMarker(textureId(env, marker));
            } else {
                storeMarker(env, marker);
            }
        }
        (*env)->DeleteLocalRef(env, marker);
    }
    listener = (*env)->CallObjectMethod(env, transaction,
            (*env)->GetMethodID(env, cls, "getListener", "()Lcom/valrorio/meridian/maps/Transaction$Listener;"));
    if (listener != NULL && !(*env)->ExceptionCheck(env)) {
        jclass lcls = (*env)->GetObjectClass(env, listener);
        (*env)->CallVoidMethod(env, listener, (*env)->GetMethodID(env, lcls, "onTransactionComplete", "()V"));
        (*env)->DeleteLocalRef(env, lcls);
    }
    (*env)->DeleteLocalRef(env, listener);
    (*env)->DeleteLocalRef(env, list);
    (*env)->DeleteLocalRef(env, typeCls);
    (*env)->DeleteLocalRef(env, type);
    (*env)->DeleteLocalRef(env, cls);
}

/* Id of the topmost enabled marker whose image covers the screen point, or -1. */
JNIEXPORT jlong JNICALL Java_com_valrorio_meridian_maprender_MapJNILib_hitTest(JNIEnv *env, jclass c,
        jfloat x, jfloat y) {
    int i;
    for (i = markerCount - 1; i >= 0; i--) {
        float r[4];
        if (markers[i].disabled) {
            continue;
        }
        markerRect(&markers[i], r);
        if (x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) {
            return markers[i].id;
        }
    }
    return -1;
}
