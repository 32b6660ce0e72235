/*
 * Stand-in for the hev-socks5-tunnel native library (libhev-socks5-tunnel.so), which is not served
 * for this machine. The build compiles it with gcc for the JVM's architecture into target/native,
 * the tests' java.library.path. It keeps the JNI surface that hev/htproxy/TProxyService.kt binds:
 * start reads the YAML config the service writes (tunnel mtu, socks5 address and port) and takes
 * the tun descriptor, stop lets it go, stats give tx packets, tx bytes, rx packets, rx bytes. It
 * moves no packets: under Robolectric the tun device is itself a plain stand-in (stubs/host), so
 * the counters stay at zero.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <fcntl.h>

static int running;
static int tun_fd = -1;
static jlong stats[4];

JNIEXPORT void JNICALL Java_hev_htproxy_TProxyService_TProxyStartService(JNIEnv *env, jclass cls, jstring config_path, jint fd) {
    const char *path = (*env)->GetStringUTFChars(env, config_path, NULL);
    FILE *config = fopen(path, "r");
    char line[256], section[64] = "", address[128] = "";
    int port = 0, mtu = 1500;
    if (config) {
        while (fgets(line, sizeof line, config)) {
            if (line[0] != ' ') sscanf(line, "%63[^:]", section);
            else if (!strcmp(section, "tunnel")) sscanf(line, " mtu: %d", &mtu);
            else if (!strcmp(section, "socks5") && !sscanf(line, " port: %d", &port)) sscanf(line, " address: %127s", address);
        }
        fclose(config);
    }
    if (running || port <= 0 || !address[0] || fcntl(fd, F_GETFD) < 0) {
        fprintf(stderr, "hev-socks5-tunnel: not started (config %s, fd %d)\n", path, fd);
    } else {
        fprintf(stderr, "hev-socks5-tunnel: tun fd %d, mtu %d, socks5 %s:%d\n", fd, mtu, address, port);
        tun_fd = fd;
        memset(stats, 0, sizeof stats);
        running = 1;
    }
    (*env)->ReleaseStringUTFChars(env, config_path, path);
}

JNIEXPORT void JNICALL Java_hev_htproxy_TProxyService_TProxyStopService(JNIEnv *env, jclass cls) {
    running = 0;
    tun_fd = -1;
}

JNIEXPORT jlongArray JNICALL Java_hev_htproxy_TProxyService_TProxyGetStats(JNIEnv *env, jclass cls) {
    jlongArray result = (*env)->NewLongArray(env, 4);
    (*env)->SetLongArrayRegion(env, result, 0, 4, stats);
    return result;
}
