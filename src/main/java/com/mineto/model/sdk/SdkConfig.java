/*
 * Declares no fields or methods, so it holds no configuration.
 */
package com.mineto.model.sdk;

public class SdkConfig {
}
