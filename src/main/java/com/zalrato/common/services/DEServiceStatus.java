package com.zalrato.common.services;

/**
 * State of a download kept on the object it fills (DEImage, DEPost...). EXCECUTING is spelled as
 * the callers spell it.
 */
public enum DEServiceStatus {
    UNKNOWN,
    EXCECUTING,
    COMPLETED,
    ERROR
}
