/*
 * Stand-in for the XML editor's Author API (ro.sync), which is not here: a document type
 * declaration, handed to a document filter's setDoctype.
 */
package ro.sync.ecss.extensions.api;

public class AuthorDocumentType
{
}
