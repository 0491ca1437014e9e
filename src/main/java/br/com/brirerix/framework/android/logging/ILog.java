package br.com.brirerix.framework.android.logging;

/**
 * The log the library's utilities write to.
 */
public interface ILog {

	void d(String message);

	void i(String message);

	void w(String message);

	void w(String message, Throwable throwable);

}
