package com.valtevex.kgif.io;

import java.util.Arrays;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Representation of a certain file format, i.e. its format-name and content-type.
 */
public class FileFormat implements IFileFormat, Comparable<FileFormat> {

    private static final Logger log = LoggerFactory.getLogger(FileFormat.class);

    private final String contentType;
    private final String defaultName;
    private final String[] extensions;
    private final String formatLabel;
    private final String formatName;
    private final String help;
    /**
     * Quality factor, used only to order formats in compareTo.
     */
    private final double q;
    private final String syntaxLabel;

    /**
     * @param formatName [Not Null] A unique technical name
     * @param formatLabel [Not Null] A user-readable label
     * @param syntaxLabel A user-readable label, like 'Binary', 'JSON', 'XML', 'Zip', ...
     * @param defaultName [Maybe Null] a default file name
     * @param extensions [Maybe Null] a list of possible extensions, WITHOUT A DOT.
     * @param contentType The content-type, e.g. 'application/xml'
     * @param q quality factor. Formats with larger q are ordered first.
     * @param help Possibly a URL to online documentation
     */
    public FileFormat(String formatName, String formatLabel, String syntaxLabel, String defaultName,
            String[] extensions, String contentType, double q, String help) {
        assert formatName != null;
        this.formatName = formatName;
        this.formatLabel = formatLabel;
        this.syntaxLabel = syntaxLabel;
        this.defaultName = defaultName;
        // Null extensions become an empty array, so later code can iterate and index without null
        // checks.
        this.extensions = extensions == null ? new String[0] : extensions;
        for (String ext : this.extensions) {
            // Extensions are stored without a leading dot because FileFormats.matchesExtension
            // adds the dot itself.
            assert !ext.startsWith(".") : "file extension in FileFormat may not start with dot ('.')";
        }
        this.contentType = contentType;
        this.q = q;
        this.help = help;
    }

    @Override
    public int compareTo(FileFormat o) {
        // The reversed operands give descending q. With this.q 1.0 and o.q 0.1, delta is -0.9, so
        // this format sorts first.
        double delta = o.q - this.q;
        int i = (int) Math.signum(delta);
        if (i != 0)
            return i;

        // Ties on q fall back to the format label, then to the syntax label.
        i = this.formatLabel.compareTo(o.formatLabel);
        if (i != 0)
            return i;

        // A null syntax label on either side makes the two formats compare as equal and logs a
        // warning.
        if (this.syntaxLabel == null || o.syntaxLabel == null) {
            log.warn("Could not decide which fileFormat is better: " + this + " OR " + o);
            return 0;
        }
        return this.syntaxLabel.compareTo(o.syntaxLabel);
    }

    @Override
    public boolean equals(Object o) {
        // Equality accepts any IFileFormat and uses only the format name, matching hashCode.
        // compareTo orders by q and labels instead.
        if (o instanceof IFileFormat) {
            IFileFormat of = (IFileFormat) o;
            return getFormatName().equals(of.getFormatName());
        }
        return false;
    }

    @Override
    public String getContentType() {
        return this.contentType;
    }

    public String getDefaultExtension() {
        assert this.extensions != null;
        // With no extensions the default extension is null.
        if (this.extensions.length < 1)
            return null;
        return this.extensions[0];
    }

    public String getDefaultFileName() {
        return this.defaultName;
    }

    public String getEncoding() {
        // Always UTF-8, whatever the format.
        return "UTF-8";
    }

    @Override
    public String[] getExtensions() {
        return this.extensions == null ? new String[0] : this.extensions;
    }

    @Override
    public String getFormatLabel() {
        return this.formatLabel;
    }

    @Override
    public String getFormatName() {
        return this.formatName;
    }

    @Override
    public String getHelp() {
        return this.help;
    }

    @Override
    public String getSyntaxLabel() {
        return this.syntaxLabel;
    }

    @Override
    public int hashCode() {
        return this.formatName.hashCode();
    }

    @Override
    public String toString() {
        return this.formatName + " (" + getFormatLabel() + "/" + getSyntaxLabel() + " = " + this.contentType + ")" + " Ext:"
                + Arrays.toString(this.extensions) + " -- " + this.help;
    }
}
