/*
 * Parses catalogue XML with the platform DOM parser. One method turns a stored catalog.xml into a
 * Catalog. The other turns a stream of category elements, each holding catalog elements, into a
 * map that keeps the order of the document.
 */
package com.meldalia.android.utils;

import android.util.Log;

import com.meldalia.android.beans.Catalog;
import com.meldalia.android.beans.CatalogPlaceholder;
import com.meldalia.android.beans.Category;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads catalog.xml and the server's catalogue list.
 */
public class XMLUtils {
    private static final String TAG = XMLUtils.class.getSimpleName();

    /** The catalogue on the device, or null when its catalog.xml can't be read. */
    public Catalog loadXMLforCatalogPlaceholder(FSUtils fsutils, String catalogCode) {
        // Every failure here, whether a missing file, a parse error or a parser setup error, is
        // logged and becomes null, so callers must be ready for null.
        try {
            File file = new File(fsutils.getCatalogPath(catalogCode), "catalog.xml");
            return new Catalog(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
        } catch (Exception e) {
            Log.w(TAG, e);
            return null;
        }
    }

    /** Each category of the list, in order, with its catalogues. */
    public Map<Category, List<CatalogPlaceholder>> loadCatalogs(InputStream in) throws Exception {
        // A LinkedHashMap keeps the categories in the order the document gives them.
        Map<Category, List<CatalogPlaceholder>> map = new LinkedHashMap<Category, List<CatalogPlaceholder>>();
        // Searching the whole document finds category elements at any depth, in document order.
        NodeList categories = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("category");
        for (int i = 0; i < categories.getLength(); i++) {
            Element category = (Element) categories.item(i);
            List<CatalogPlaceholder> catalogs = new ArrayList<CatalogPlaceholder>();
            // The search covers only this category's descendants, so each catalog is filed under
            // the category that encloses it.
            NodeList list = category.getElementsByTagName("catalog");
            for (int j = 0; j < list.getLength(); j++) {
                Element c = (Element) list.item(j);
                // getAttribute doesn't throw for an absent attribute, so an incomplete catalog
                // element is still added.
                catalogs.add(new CatalogPlaceholder(c.getAttribute("id"), c.getAttribute("title"), c.getAttribute("zip")));
            }
            // Parse errors from the stream are not caught here; they reach the caller through the
            // declared Exception.
            map.put(new Category(category.getAttribute("name")), catalogs);
        }
        return map;
    }
}
