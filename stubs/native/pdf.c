/*
 * Stand-in for the native PDF renderer library "pdf" (libpdf.so) behind the native methods of
 * com.obnomex.pdf.engine.PDFCore. It reads the page count (/Count of the root /Pages object) and
 * each page's /MediaBox plainly from the file, and paints a requested page one plain colour into
 * the android.graphics.Bitmap through its Java method eraseColor. No real drawing.
 * Build: gcc -shared -fPIC -I<jdk>/include -I<jdk>/include/linux -o target/native/libpdf.so stubs/native/pdf.c
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { int count, selected; int *w, *h; } Doc;

static jfieldID ctxField(JNIEnv *env, jobject self) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeContext", "J");
}

static Doc *doc(JNIEnv *env, jobject self) {
	return (Doc *)(intptr_t)(*env)->GetLongField(env, self, ctxField(env, self));
}

/* Finds s in [p, end); returns NULL when absent. */
static char *find(char *p, char *end, const char *s) {
	size_t n = strlen(s);
	for (; p + n <= end; p++)
		if (!memcmp(p, s, n)) return p;
	return NULL;
}

/* Reads the name after /Type in [p, end) into t (e.g. "Page", "Pages"). */
static void typeOf(char *p, char *end, char *t) {
	char *k = find(p, end, "/Type");
	int i = 0;
	t[0] = 0;
	if (!k) return;
	for (k += 5; k < end && (*k == ' ' || *k == '\r' || *k == '\n' || *k == '\t'); k++);
	if (k < end && *k == '/')
		for (k++; k < end && i < 15 && ((*k >= 'A' && *k <= 'Z') || (*k >= 'a' && *k <= 'z')); k++) t[i++] = *k;
	t[i] = 0;
}

/* Reads /MediaBox [x0 y0 x1 y1] in [p, end) into w, h; returns 0 when absent. */
static int mediaBox(char *p, char *end, int *w, int *h) {
	char *k = find(p, end, "/MediaBox"), *b;
	double v[4];
	if (!k || !(b = find(k, end, "[")) || sscanf(b + 1, "%lf %lf %lf %lf", v, v + 1, v + 2, v + 3) != 4) return 0;
	*w = (int)(v[2] - v[0] + 0.5);
	*h = (int)(v[3] - v[1] + 0.5);
	return 1;
}

JNIEXPORT void JNICALL Java_com_obnomex_pdf_engine_PDFCore_releaseFile(JNIEnv *env, jobject self) {
	Doc *d = doc(env, self);
	if (!d) return;
	free(d->w);
	free(d->h);
	free(d);
	(*env)->SetLongField(env, self, ctxField(env, self), 0);
}

JNIEXPORT jint JNICALL Java_com_obnomex_pdf_engine_PDFCore_openFile(JNIEnv *env, jobject self, jstring path, jint cacheSize) {
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(name, "rb");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (!f) return 0;
	fseek(f, 0, SEEK_END);
	long len = ftell(f);
	fseek(f, 0, SEEK_SET);
	char *buf = malloc(len + 1), *p = buf, *o, *e, t[16];
	len = fread(buf, 1, len, f);
	fclose(f);
	char *end = buf + len;
	if (len < 5 || memcmp(buf, "%PDF-", 5)) { free(buf); return 0; }

	int n = 0, cap = 16, count = -1, dw = 612, dh = 792, *w = malloc(cap * sizeof(int)), *h = malloc(cap * sizeof(int));
	/* Every object in file order: page objects give the page sizes, the root /Pages the count. */
	while ((o = find(p, end, " obj")) && (e = find(o, end, "endobj"))) {
		char *s = find(o, e, "stream");
		if (!s) s = e;
		typeOf(o, s, t);
		if (!strcmp(t, "Page")) {
			if (n == cap) { cap *= 2; w = realloc(w, cap * sizeof(int)); h = realloc(h, cap * sizeof(int)); }
			if (!mediaBox(o, s, w + n, h + n)) w[n] = h[n] = 0;
			n++;
		} else if (!strcmp(t, "Pages")) {
			char *c = find(o, s, "/Count");
			if (c && !find(o, s, "/Parent")) { count = atoi(c + 6); mediaBox(o, s, &dw, &dh); }
		}
		p = e + 6;
	}
	free(buf);
	if (count < 0) count = n;
	Doc *d = calloc(1, sizeof(Doc));
	d->count = count;
	d->selected = -1;
	d->w = malloc((count + 1) * sizeof(int));
	d->h = malloc((count + 1) * sizeof(int));
	/* Pages without their own /MediaBox take the root's. */
	for (int i = 0; i < count; i++) {
		d->w[i] = i < n && w[i] > 0 ? w[i] : dw;
		d->h[i] = i < n && h[i] > 0 ? h[i] : dh;
	}
	free(w);
	free(h);
	Java_com_obnomex_pdf_engine_PDFCore_releaseFile(env, self);
	(*env)->SetLongField(env, self, ctxField(env, self), (jlong)(intptr_t)d);
	return count;
}

JNIEXPORT jint JNICALL Java_com_obnomex_pdf_engine_PDFCore_getPageWidth(JNIEnv *env, jobject self, jint page) {
	Doc *d = doc(env, self);
	return d && page >= 0 && page < d->count ? d->w[page] : 0;
}

JNIEXPORT jint JNICALL Java_com_obnomex_pdf_engine_PDFCore_getPageHeight(JNIEnv *env, jobject self, jint page) {
	Doc *d = doc(env, self);
	return d && page >= 0 && page < d->count ? d->h[page] : 0;
}

JNIEXPORT void JNICALL Java_com_obnomex_pdf_engine_PDFCore_selectPage(JNIEnv *env, jobject self, jint page) {
	Doc *d = doc(env, self);
	if (d) d->selected = page;
}

JNIEXPORT jlong JNICALL Java_com_obnomex_pdf_engine_PDFCore_createOpCallback(JNIEnv *env, jobject self) {
	return (jlong)(intptr_t)malloc(1);
}

JNIEXPORT void JNICALL Java_com_obnomex_pdf_engine_PDFCore_destroyOpCallback(JNIEnv *env, jobject self, jlong cb) {
	free((void *)(intptr_t)cb);
}

JNIEXPORT jboolean JNICALL Java_com_obnomex_pdf_engine_PDFCore_renderPage(JNIEnv *env, jobject self, jint page, jobject bm,
		jint w, jint h, jint xo, jint yo, jint width, jint height, jlong cb) {
	/* One pale colour per page, so that pages can be told apart. */
	static const jint colours[] = { 0xFFFFFFFF, 0xFFFFF4E0, 0xFFE8F0FF, 0xFFEAF8EA };
	Doc *d = doc(env, self);
	if (!d || page < 0 || page >= d->count || !bm) return JNI_FALSE;
	jmethodID erase = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bm), "eraseColor", "(I)V");
	if (!erase) return JNI_FALSE;
	(*env)->CallVoidMethod(env, bm, erase, colours[page % 4]);
	return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_obnomex_pdf_engine_PDFCore_renderSelectedPage(JNIEnv *env, jobject self, jobject bm,
		jint w, jint h, jint xo, jint yo, jint width, jint height, jlong cb) {
	Doc *d = doc(env, self);
	return Java_com_obnomex_pdf_engine_PDFCore_renderPage(env, self, d ? d->selected : -1, bm, w, h, xo, yo, width, height, cb);
}
