/* The JNI library "tool" that MagnifierView loads. */
