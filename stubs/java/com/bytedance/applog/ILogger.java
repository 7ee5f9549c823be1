// Stand-in for the analytics SDK's logger interface (the SDK is served by no registry here).
package com.bytedance.applog;

public interface ILogger {
    void log(String s, Throwable throwable);
}
