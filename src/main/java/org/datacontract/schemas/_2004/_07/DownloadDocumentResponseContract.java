package org.datacontract.schemas._2004._07;

import java.io.Serializable;

/**
 * The reply of IExternalSolutionExecution.downloadDocument.
 */
public class DownloadDocumentResponseContract implements Serializable {
}
