// Stand-in for the Krux tracking SDK's consent request callback, which no registry serves. The SDK
// itself calls this type "a" (and its methods a..h), and the app's consent dispatcher uses those
// names. Each method gets the server's answer or error message for one request type:
// consent get: g (response), b (error); consent set: e, d; consumer remove: c, f;
// consumer portability: h, a.
package com.krux.androidsdk.aggregator;

public interface a {
    void a(String message);

    void b(String message);

    void c(String message);

    void d(String message);

    void e(String message);

    void f(String message);

    void g(String message);

    void h(String message);
}
