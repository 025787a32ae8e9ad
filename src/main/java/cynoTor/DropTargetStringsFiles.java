package cynoTor;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Drop target that takes files passing a file filter and plain strings. Subclasses say which
 * drops they accept at a position and what is done with each dropped file or string.
 */
public class DropTargetStringsFiles extends DropTarget {

	private static final long serialVersionUID = 1L;

	private final FileFilter fileFilter;

	public DropTargetStringsFiles(FileFilter fileFilter) {
		this.fileFilter = fileFilter;
	}

	protected void processFile(File file, Point dropPosition) {
	}

	protected boolean isDragAcceptable(File file, Point dropPosition) {
		return true;
	}

	protected void processString(String string, Point dropPosition) {
	}

	protected boolean isDragAcceptable(String string, Point dropPosition) {
		return false;
	}

	@Override
	public synchronized void dragEnter(DropTargetDragEvent dtde) {
		dragOver(dtde);
	}

	@Override
	public synchronized void dragOver(DropTargetDragEvent dtde) {
		Transferable transferable = dtde.getTransferable();
		List<File> files = getFiles(transferable);
		Point position = dtde.getLocation();
		String string = files == null ? getString(transferable) : null;
		if (files != null && files.stream().anyMatch(file -> isDragAcceptable(file, position))
				|| string != null && isDragAcceptable(string, position)) {
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		} else {
			dtde.rejectDrag();
		}
	}

	@Override
	public synchronized void drop(DropTargetDropEvent dtde) {
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		Transferable transferable = dtde.getTransferable();
		Point position = dtde.getLocation();
		List<File> files = getFiles(transferable);
		boolean done = false;
		if (files != null) {
			for (File file : files) {
				if (isDragAcceptable(file, position)) {
					processFile(file, position);
					done = true;
				}
			}
		} else {
			String string = getString(transferable);
			if (string != null && isDragAcceptable(string, position)) {
				processString(string, position);
				done = true;
			}
		}
		dtde.dropComplete(done);
	}

	/**
	 * @return the dropped files that pass the filter, or null when the data holds no file list
	 */
	private List<File> getFiles(Transferable transferable) {
		List<File> files = new ArrayList<File>();
		try {
			if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				for (Object file : (List<?>) transferable.getTransferData(DataFlavor.javaFileListFlavor)) {
					files.add((File) file);
				}
			} else {
				// File managers on Linux hand files over as a list of "file:" URIs.
				String string = getString(transferable);
				if (string == null || !string.startsWith("file:")) {
					return null;
				}
				for (String line : string.split("\\s+")) {
					files.add(new File(new URI(line)));
				}
			}
		} catch (Exception e) {
			return null;
		}
		files.removeIf(file -> !fileFilter.accept(file));
		return files;
	}

	private String getString(Transferable transferable) {
		try {
			if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				return (String) transferable.getTransferData(DataFlavor.stringFlavor);
			}
		} catch (Exception e) {
			// not readable as text
		}
		return null;
	}
}
