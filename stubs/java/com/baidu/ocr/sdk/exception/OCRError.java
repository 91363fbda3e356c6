package com.baidu.ocr.sdk.exception;

/**
 * Stand-in for the Baidu OCR SDK's error (OCRError): a code and a message.
 */
public class OCRError extends RuntimeException {

    public OCRError(int errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
