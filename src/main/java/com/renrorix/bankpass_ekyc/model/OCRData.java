/*
 * Empty class: it has no fields or methods, so instances hold no data.
 */
package com.renrorix.bankpass_ekyc.model;

public class OCRData {
}
