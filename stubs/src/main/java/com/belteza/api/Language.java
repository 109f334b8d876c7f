// Stand-in for the host application's translations, which can't be had here: it reads the language
// file <file>.properties that the plug-in ships.
package com.belteza.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class Language {

    public static String getTranslatedText(String file, String key) {
        Properties texts = new Properties();
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream(file + ".properties")) {
            texts.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return texts.getProperty(key);
    }
}
