package com.selvania.deliveryboy.models;

/**
 * Reply type of APIService.getDocuments, which nothing calls: the screens read the documents
 * reply as raw JSON through getDocumentsJSON.
 */
public class GetDocuments {
}
