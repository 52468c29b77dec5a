// Stand-in for an internal class of Huawei AGConnect core (minified as core.a.a_2; SDK not
// served): the bootstrap loads it once; it registers nothing.
package com.huawei.agconnect.core.a;

public class a_2 {
    public a_2() {
    }
}
