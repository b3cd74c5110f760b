/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.teltezo.treadmilltrails.utils;

public final class LanguageHelper$$ExternalSyntheticApiModelOutline0 {
}
