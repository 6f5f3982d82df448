// Stands in for Fast Android Networking's request priority; the replacement accepts it and ignores it.
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
