/*
 * Holds a single static File, null until assigned, that both the writer and the readers of the
 * do-it-yourself photo go through.
 */
package com.free.samil.HD.keyboard.activity;

import java.io.File;

/**
 * Holds the photo file of the do-it-yourself background. The DIY screen itself belongs to the
 * larger keyboard program; here NeonFragment sets the file and ThemePickerDialog writes it.
 */
public class DiyCustomActivity {
    public static File tempPhotoFile;
}
