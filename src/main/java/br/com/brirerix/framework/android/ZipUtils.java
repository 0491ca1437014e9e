package br.com.brirerix.framework.android;

import br.com.brirerix.framework.android.logging.ILog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	private ILog log;

	/**
	 * The log must not be null because the finally blocks use it to report close failures instead
	 * of throwing.
	 */
	public ZipUtils(ILog log) {

		if(log == null) {
			throw new IllegalArgumentException("O log n\u00e3o pode ser nulo");
		} else {

			this.log = log;

		}

	}

	/**
	 * Replaces the log without the null check done in the constructor.
	 */
	public void initializeForTests(ILog log) {
		this.log = log;
	}

	/**
	 * Extrai um pacote zip informado no diretorio informado.
	 *
	 * @param zipFile o arquivo zip a ser extraido
	 * @param destinationDir o diretorio de destino do conteudo do arquivo
	 * @param overrideDirectoryFiles se true, sobreescreve arquivos existentes no diretorio de destino, senao, gera uma excecao
	 * @throws IOException
	 */
	public void unzipFile(File zipFile, File destinationDir, boolean overrideDirectoryFiles) throws IOException {

		// The destination directory must already exist and be writable. It is never created here.
		if(zipFile == null || destinationDir == null) {
			throw new IllegalArgumentException("O arquivo zip e o diret\u00f3rio de destino devem ser informados.");
		} else if(!zipFile.exists() || !zipFile.canRead()) {
			throw new IOException(String.format("O arquivo zip (%s) n\u00e3o foi encontrado ou est\u00e1 inacess\u00edvel.", zipFile));
		} else if(!destinationDir.exists() || !destinationDir.isDirectory() || !destinationDir.canWrite()) {
			throw new IOException(String.format("O diret\u00f3rio de destino (%s) n\u00e3o foi encontrado ou est\u00e1 inacess\u00edvel.", destinationDir));
		} else {

			ZipFile zip = null;

			try {

				zip = new ZipFile(zipFile);

				Enumeration<? extends ZipEntry> enumerator = zip.entries();

				// Entries are extracted in archive order. An exception stops the loop, and files
				// already written stay on disk.
				while(enumerator.hasMoreElements()) {
					unzipEntry(destinationDir, zip, enumerator.nextElement(), overrideDirectoryFiles);
				}

			} finally {
				// A failure to close the archive is logged rather than thrown, so it cannot hide
				// an earlier exception.
				if(zip != null) {
					try {
						zip.close();
					} catch(IOException e) {
						log.w("Erro ao fechar um stream:", e);
					}
				}
			}

		}

	}

	/**
	 * Extrai uma entrada de zip.
	 *
	 * @param destinationDir o diretorio onde a entrada será extraida
	 * @param zip o arquivo zip a ser extraido
	 * @param zipEntry a entrada a ser extraida
	 * @param overrideDirectoryFiles se true, sobreescreve arquivos existentes no diretorio de destino, senao, gera uma excecao
	 * @throws IOException
	 */
	private void unzipEntry(File destinationDir, ZipFile zip, ZipEntry zipEntry, boolean overrideDirectoryFiles) throws IOException {

		File extractedEntry = new File(destinationDir, zipEntry.getName());

		// Impede que entradas com caminhos relativos (ex: "../") sejam extraidas fora do diretorio de destino
		String destinationPath = destinationDir.getCanonicalPath();
		String entryPath = extractedEntry.getCanonicalPath();
		if(!entryPath.equals(destinationPath) && !entryPath.startsWith(destinationPath + File.separator)) {
			throw new IOException(String.format("A entrada %s esta fora do diretorio de destino", zipEntry.getName()));
		}

		if(zipEntry.isDirectory()) { // Em alguns zips as entradas que são diretórios precisam ser tratadas diretamente
			extractedEntry.mkdirs();
		} else {

			InputStream inputStream = null;
			OutputStream outputStream = null;

			try {

				// Some archives list files without their directory entries, so the parent is
				// created here.
				if(!extractedEntry.getParentFile().exists()) {
					extractedEntry.getParentFile().mkdirs();
				}

				byte[] writeBuffer = new byte[1024];
				int readBytes;

				inputStream = zip.getInputStream(zipEntry);

				// Without override, an existing file aborts the whole extraction.
				if(extractedEntry.exists()) {
					if(!overrideDirectoryFiles) {
						throw new IOException(String.format("Arquivo %s j\u00e1 existe", extractedEntry.getPath()));
					} else {
						extractedEntry.delete();
						extractedEntry.createNewFile();
					}
				}

				outputStream = new FileOutputStream(extractedEntry);

				// read returns -1 at the end of the entry, which ends the copy.
				while((readBytes = inputStream.read(writeBuffer)) > 0) {
					outputStream.write(writeBuffer, 0, readBytes);
				}

			} finally {

				try {

					if(inputStream != null) {
						inputStream.close();
					}

					if(outputStream != null) {
						outputStream.close();
					}

				} catch(IOException e) {
					log.w("Erro ao fechar um stream:", e);
				}

			}

		}

	}

	/**
	 * Compacta o diretorio informado para o arquivo de destino.
	 *
	 * @param folderToZip o diretorio a ser compactado
	 * @param destinationFile o arquivo de destino zip
	 * @throws IOException
	 */
	public void zipDir(File folderToZip, File destinationFile) throws IOException {

		if(folderToZip == null || destinationFile == null) {
			throw new IllegalArgumentException("O diret\u00f3rio a ser compactado e o arquivo de destino devem ser informados.");
		} else if(!folderToZip.exists() || !folderToZip.isDirectory() || !folderToZip.canRead()) {
			throw new IOException(String.format("O diret\u00f3rio a ser compactado (%s) n\u00e3o foi encontrado ou est\u00e1 inacess\u00edvel.", folderToZip));
		} else if(!destinationFile.getAbsoluteFile().getParentFile().exists() || !destinationFile.getAbsoluteFile().getParentFile().canWrite()) {
			throw new IOException(String.format("O diret\u00f3rio de destino (%s) n\u00e3o foi encontrado ou est\u00e1 inacess\u00edvel", destinationFile));
		} else {

			// An existing destination is deleted first. If it cannot be deleted, nothing is
			// written.
			if(destinationFile.exists()) {

				boolean deleted = destinationFile.delete();

				if (!deleted) {
					throw new IOException("O arquivo informado já existe e não foi possível sobrescrevê-lo.");
				} else {
					log.i("Arquivo de destino removido: " + destinationFile.getAbsolutePath());

				}

			}

			ZipOutputStream zipOutputStream = null;

			try {

				zipOutputStream = this.getZipOutputStream(destinationFile);

				Stack<File> directoryTree = new Stack<File>();

				zipFiles(directoryTree, folderToZip.listFiles(), zipOutputStream);

			} finally {

				if(zipOutputStream != null) {
					try {
						zipOutputStream.close();
					} catch(IOException e) {
						log.w("Erro ao fechar um stream: ", e);
					}
				}

			}

		}

	}

	/**
	 * These stream factories are protected so subclasses can supply their own streams.
	 */
	protected ZipOutputStream getZipOutputStream(File outputFile) throws FileNotFoundException {
		return new ZipOutputStream(new FileOutputStream(outputFile));
	}

	protected FileInputStream getFileInputStream(File destinationFile) throws FileNotFoundException {
		return new FileInputStream(destinationFile);
	}

	/**
	 * Adiciona recursivamente uma lista de arquivos (A lista também pode incluir diretórios) num objeto stream de zip.
	 *
	 * @param directoryTree a lista do conteudo do diretorio corrente (para manter a estrutura do diretorio base ao compactar o arquivo)
	 * @param filesToZip a lista de arquivos
	 * @param zipOutputStream o stream do arquivo zip de destino
	 * @throws IOException
	 */
	protected void zipFiles(Stack<File> directoryTree, File[] filesToZip, ZipOutputStream zipOutputStream) throws IOException {

		byte[] writeBuffer = new byte[1024];

		FileInputStream inputStream = null;

		try {

			for (File currentFile : filesToZip) {

				if(currentFile.isDirectory()) {

					directoryTree.push(currentFile);
					zipFiles(directoryTree, currentFile.listFiles(), zipOutputStream);
					directoryTree.pop();

				} else {

					inputStream = this.getFileInputStream(currentFile);

					String relativeFilePath = "";
					// Iteration runs from the bottom of the stack to the top, so the path goes
					// from the root down. For example, the stack [a, b] and file c.txt give
					// "a/b/c.txt".
					for (File directoryTreeElement : directoryTree) {
						relativeFilePath += directoryTreeElement.getName() + File.separator;
					}

					zipOutputStream.putNextEntry(new ZipEntry(relativeFilePath + currentFile.getName()));

					int readBytes;
					while((readBytes = inputStream.read(writeBuffer)) > 0) {
						zipOutputStream.write(writeBuffer, 0, readBytes);
					}

					zipOutputStream.closeEntry();

					// Each file is closed as soon as it is copied. The finally block covers only
					// the stream open when an exception occurs.
					inputStream.close();

				}

			}

		} finally {

			if(inputStream != null) {
				try {
					inputStream.close();
				} catch(IOException e) {
					log.w("Erro ao fechar um stream: ", e);
				}
			}

		}

	}

}
