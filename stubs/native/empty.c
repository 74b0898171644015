/*
 * Stand-in for the native libraries that the app loads but calls nothing from:
 * libstlport_shared.so (loaded by utils.JDToolkit and audio.Speex) and libjdcode.so (loaded by
 * utils.JDToolkit). Built empty so that System.loadLibrary finds them.
 */
