/* The JNI library "tool" that MagnifierView loads. */
#include <jni.h>

/*
 * Turns the rectangle [left, right) by [top, bottom) of an NV21 frame (width x height luma bytes,
 * then one V,U byte pair for each 2x2 block) into ARGB_8888 pixels in rgb, row by row, each row
 * right - left pixels long, as Bitmap.createBitmap(rgb, w, h, ARGB_8888) reads them.
 */
JNIEXPORT void JNICALL Java_com_dorbetra_magnifier_MagnifierView_decodeYUV420SP(JNIEnv *env,
		jobject thiz, jintArray rgb, jbyteArray yuv, jint width, jint height, jint left,
		jint right, jint top, jint bottom)
{
	jint *out = (*env)->GetIntArrayElements(env, rgb, NULL);
	jbyte *in = (*env)->GetByteArrayElements(env, yuv, NULL);
	int frameSize = width * height;
	int i = 0;
	int row, col;

	for (row = top; row < bottom; row++) {
		int uvp = frameSize + (row >> 1) * width;
		for (col = left; col < right; col++) {
			int y = (0xff & in[row * width + col]) - 16;
			int v = (0xff & in[uvp + (col & ~1)]) - 128;
			int u = (0xff & in[uvp + (col & ~1) + 1]) - 128;
			int y1192, r, g, b;
			if (y < 0)
				y = 0;
			/* BT.601 in fixed point, 10 fraction bits: r, g, b run 0..262143 */
			y1192 = 1192 * y;
			r = y1192 + 1634 * v;
			g = y1192 - 833 * v - 400 * u;
			b = y1192 + 2066 * u;
			if (r < 0) r = 0; else if (r > 262143) r = 262143;
			if (g < 0) g = 0; else if (g > 262143) g = 262143;
			if (b < 0) b = 0; else if (b > 262143) b = 262143;
			out[i++] = (jint) (0xff000000u | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00)
					| ((b >> 10) & 0xff));
		}
	}
	(*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, rgb, out, 0);
}
