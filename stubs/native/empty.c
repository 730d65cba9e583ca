/*
 * Stand-in for the engine's support libraries that carry no JNI entry points of their own:
 * osipparser2, osip2, milenage, pcre, mad, z, GSMediaEngine, gs_phone and signal-protocol.
 * The app only loads them (WaveSDK, SignalJNI) so that the JNI libraries can link against them;
 * the stand-in JNI libraries need nothing from them, so each is built from this empty unit.
 */
int stub_native_library_present(void)
{
    return 1;
}
