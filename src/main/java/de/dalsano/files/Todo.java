package de.dalsano.files;

/*
 * TODO FileContainer API. Instead of directly File access, we use a
 * more high-level FileContainer approach. It distinguishes between Folders and
 * Documents. (URI). It should have a batch interface. Implementations: LocalFs
 * in java.io.File, Mail, http,. More interfaces: FileMetaData (size, time,
 * title), FileContent, URI is the generic key
 */

public class Todo {

}
