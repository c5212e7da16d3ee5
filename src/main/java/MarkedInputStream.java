import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file byte by byte. mark() hands the byte last read back, so the next read or skip
 * starts with it again and no byte read ahead is lost.
 */
public class MarkedInputStream {
	private InputStream in;
	private int last = -1;
	private boolean marked = false;

	public MarkedInputStream(File fi) throws IOException {
		in = new BufferedInputStream(new FileInputStream(fi));
	}

	public int read() throws IOException {
		if (marked) {
			marked = false;
			return last;
		}
		last = in.read();
		return last;
	}

	public void mark() {
		marked = true;
	}

	public void skip(long n) throws IOException {
		for (long i = 0; i < n; i++) {
			read();
		}
	}

	public void close() throws IOException {
		in.close();
	}
}
