/*
 * Stand-in for the native library that puts a file into a map archive (MPQ). No MPQ writer is to be
 * had here, so the archive is a folder: it is created when missing, and the file is copied into it
 * under its own name. A failed copy throws java.io.IOException naming the path.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

JNIEXPORT void JNICALL Java_Reader_addFileToMPQ(JNIEnv *env, jclass cls, jstring mpq, jstring fileName)
{
	const char *dir = (*env)->GetStringUTFChars(env, mpq, NULL);
	const char *file = (*env)->GetStringUTFChars(env, fileName, NULL);
	const char *base = strrchr(file, '/');
	char target[4096], message[4200];
	char buf[8192];
	size_t n;
	int ok = 0;
	FILE *in, *out = NULL;

	snprintf(target, sizeof target, "%s/%s", dir, base ? base + 1 : file);
	mkdir(dir, 0777);
	in = fopen(file, "rb");
	if (in)
		out = fopen(target, "wb");
	if (out) {
		ok = 1;
		while ((n = fread(buf, 1, sizeof buf, in)) > 0)
			if (fwrite(buf, 1, n, out) != n)
				ok = 0;
		if (ferror(in))
			ok = 0;
		if (fclose(out) != 0)
			ok = 0;
	}
	if (in)
		fclose(in);
	if (!ok) {
		snprintf(message, sizeof message, "cannot copy %s to %s", file, target);
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), message);
	}
	(*env)->ReleaseStringUTFChars(env, fileName, file);
	(*env)->ReleaseStringUTFChars(env, mpq, dir);
}
