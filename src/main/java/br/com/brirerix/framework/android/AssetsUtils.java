package br.com.brirerix.framework.android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetsUtils {

	/**
	 * Carrega um arquivo de propriedades da pasta assets do app.
	 *
	 * @throws IOException se o arquivo nao existir ou nao puder ser lido
	 */
	public static Properties loadPropertiesFromAsset(Context context, String fileName) throws IOException {

		Properties properties = new Properties();

		try (InputStream inputStream = context.getAssets().open(fileName)) {
			properties.load(inputStream);
		}

		return properties;
	}

}
