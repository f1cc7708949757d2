/*
 * Reads and writes license fields (serial, hardware code, user name, company and an update license
 * number) in an XML file, keeping one parsed DOM document in memory between calls. OpenDocument or
 * CreateNewDocument must run first to fill that shared document. The Load methods then copy
 * element text into a LicenseInfo, and the Store methods set element text through WriteSubElement
 * before rewriting the whole file. When the file is missing, a fresh document holding only a root
 * with Time and Note children is built in memory and reaches disk only on the next store.
 */
package com.melnorix.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLLicenseInfo {

    /**
     * The shared DOM document is null until OpenDocument or CreateNewDocument runs. Load and Store
     * calls made before then throw inside their try blocks and end in those methods' catch
     * handlers.
     */
    private Document m_xmlDoc;
    /**
     * The two group element names (this one and the update one) are the parents under which the
     * leaf names below are written.
     */
    private String m_licenseElement = "LicenseParameters";
    private String m_licenseUpdateElement = "UpdateLicenseParameters";
    private String m_licenseSerialNr = "Serial";
    private String m_licenseHwCode = "HardwareCode";
    private String m_licenseUpdateLicenseNr = "UpdateLicense";
    private String m_licenseUsername = "Username";
    private String m_licenseCompanyName = "Company";
    /**
     * Protected, and used by CreateNewXML as the tag of the document's root element.
     */
    protected String m_rootElement = "UAS4Configuration";
    private String m_configFileName;
    private String m_additionalNote;
    /**
     * Static, so the PUBLIC environment variable is read once, when the class loads, and shared by
     * every instance.
     */
    private static String m_AllUsersPublicFolder = System.getenv("PUBLIC");

    public XMLLicenseInfo()
    {
        // The fixed relative location is joined under the public folder taken from the
        // environment.
        m_configFileName = Paths.get(m_AllUsersPublicFolder,"/Documents/SDT/UAS4/license.xml").toString();       
        m_additionalNote = "Licence information";
        System.out.println("licence file: " + m_configFileName);
    }

    public XMLLicenseInfo(String fullFileName)
    {
        m_configFileName = fullFileName;
        m_additionalNote = "Licence information";
        System.out.println("licence file: " + m_configFileName);
    }

    public void OpenDocument() throws Exception {

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations to prevent external entity resolution
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // Opening the stream is what raises FileNotFoundException for a missing file, which
            // sends control to the first catch below.
            java.io.FileInputStream is = new java.io.FileInputStream(m_configFileName);

            m_xmlDoc = documentBuilder.parse(is);
            // Merges adjacent text nodes and drops empty ones in the tree read from the file.
            m_xmlDoc.getDocumentElement().normalize();
            System.out.println("Opening XML file " + m_configFileName);

        } catch (java.io.FileNotFoundException ex) {
            // A missing file is not an error: a new document is built in memory instead, and
            // nothing is written to disk here.
            System.out.println("XML file " + m_configFileName + " not found");

            try {
                CreateNewDocument();
            } catch (Exception e) {
                // The prefix shows that the failure came from the fallback path, not from parsing.
                throw new Exception("OpenDocument.CreateNewDocument: " + e.getMessage());
            }
        } catch (Exception ex) {
            // Parse failures, including a rejected DOCTYPE, reach the caller with an
            // "OpenDocument:" prefix on the message.
            throw new Exception("OpenDocument: " + ex.getMessage());
        }
    }

    public void CreateNewDocument() throws Exception {

        try {
            Path path = Paths.get(m_configFileName);
            // Creates any missing parent directories so that a later writeToFile can create the
            // file at this path.
            if(!Files.exists(path.getParent())) {
                Files.createDirectories(path.getParent());
            }
            
            System.out.println("Creating new XML file " + m_configFileName);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            m_xmlDoc = documentBuilder.newDocument();

            // Records the target path on the document, but writeToFile takes the path from
            // m_configFileName and does not use this URI.
            m_xmlDoc.setDocumentURI(m_configFileName);
            CreateNewXML();
        } catch (Exception ex) {
            System.err.println("CreateNewDocument: " +  ex.getMessage());
            throw new Exception(ex.getMessage());
        }
    }


    // ******************************************************************************
    // ********************** Load *************************************************
    public void LoadUpdateLicenceParameters(LicenseInfo li) {
        try {
                                
            // Takes the first UpdateLicense element anywhere in the document, or null if there is
            // none. On an exception the field keeps its old value and only the message is printed.
            li.UpdateLicenseNr = ReadSubElement(m_licenseUpdateLicenseNr);
        } 
        catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        return;
    }

    public void LoadLicenceParameters(LicenseInfo li) {

        // The four reads run in order. If one throws, the fields read before it keep their new
        // values, the rest stay unchanged, and the error is swallowed without output.
        try {
            li.Company = ReadSubElement(m_licenseCompanyName);
            li.Username = ReadSubElement(m_licenseUsername);
            li.HardwareCode = ReadSubElement(m_licenseHwCode);
            li.SerialNr = ReadSubElement(m_licenseSerialNr);
        } catch (Exception ex) {
        }

        return;
    }

    // ******************************************************************************
    // ********************** Store *************************************************
    public void StoreUpdateLicenceParameters(LicenseInfo li) {

        try {                        
            WriteSubElement(m_licenseUpdateElement, m_licenseUpdateLicenseNr, li.UpdateLicenseNr);

            // Serializes the whole in-memory document, so any earlier unsaved edits are written to
            // the file as well.
            writeToFile();
            System.out.println("Writing: " + ToString(li));
        } catch (Exception ex) {
            System.err.println("Error writing update license parameters: " + ex.getMessage());
        }

        return;
    }

    public void StoreLicenceParameters(LicenseInfo li) {

        try {
            // The first call creates LicenseParameters if it is absent. The next three calls find
            // that element and add or update their own leaves under it.
            WriteSubElement(m_licenseElement, m_licenseSerialNr, li.SerialNr);
            WriteSubElement(m_licenseElement, m_licenseHwCode, li.HardwareCode);
            WriteSubElement(m_licenseElement, m_licenseUsername, li.Username);
            WriteSubElement(m_licenseElement, m_licenseCompanyName, li.Company);
            
            writeToFile();
            System.out.println("Writing: " + ToString(li));
        } catch (Exception ex) {
            System.err.println("Error writing analysis license parameters: " + ex.getMessage());
        }

        return;
    }

    // ******************************************************************************
    protected void CreateNewXML() throws Exception {
        String logstr = "new XML header: ";

        try {
            // The root is filled with its children first and attached to the document only at the
            // end.
            Element root = m_xmlDoc.createElement(m_rootElement);
            Element element;            

            element = m_xmlDoc.createElement("Time");
            // Gives a two-digit day, month and year followed by 24-hour time, taken from the
            // current system clock.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
            element.appendChild(m_xmlDoc.createTextNode(sdf.format(System.currentTimeMillis())));
            root.appendChild(element);
            logstr += "Time " + element.getTextContent() + " ";

            element = m_xmlDoc.createElement("Note");
            element.appendChild(m_xmlDoc.createTextNode(m_additionalNote));
            root.appendChild(element);
            logstr += "Note " + element.getTextContent();

            m_xmlDoc.appendChild(root);
            System.out.println(logstr);

        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    private void writeToFile() throws Exception {
        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // A transformer made without a stylesheet copies the DOM unchanged, and the output
            // replaces the file's contents.
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource domSource = new DOMSource(m_xmlDoc);
            StreamResult streamResult = new StreamResult(new File(m_configFileName));

            transformer.transform(domSource, streamResult);

        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Takes a LicenseInfo argument, so it does not override Object.toString. It builds a one-line
     * summary of all five fields for logging.
     */
    public String ToString(LicenseInfo li) {
        String tmp = "XMLAppConfig: ";

        tmp += "UpdateLicenceNr " + li.UpdateLicenseNr;
        tmp += ", SerialNr " + li.SerialNr;
        tmp += ", HardwareCode " + li.HardwareCode;
        tmp += ", Username " + li.Username;
        tmp += ", Company " + li.Company;

        return tmp;
    }

    // *************************************************************************************
    // **************** Read xml element ****************
    protected String ReadSubElement(String name)  throws Exception {
        String tmp = null;

        try {
            // The search covers the whole document, so if the same tag appears under different
            // parents, only the first one in document order is read.
            NodeList list = m_xmlDoc.getElementsByTagName(name);
            if (list != null && list.getLength() > 0)
            {
                org.w3c.dom.Element n_element = (org.w3c.dom.Element)list.item(0);
                tmp = n_element.getTextContent();
            }
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            throw new Exception(ex.getMessage());
        }

        return tmp;
    }

    protected void WriteSubElement(String elementName, String name, String value) throws Exception {

        try {            
            NodeList list = m_xmlDoc.getElementsByTagName(elementName);
            // The parent element is missing, so it is built together with its single leaf in one
            // step.
            if(list == null || (list != null && list.getLength() == 0)) {
                // Treats the document's first child as the root, which holds for documents built
                // by CreateNewXML.
                Element root = (Element)m_xmlDoc.getFirstChild();
                Element element = m_xmlDoc.createElement(elementName);
                root.appendChild(element);
                
                Element sub = m_xmlDoc.createElement(name);
                sub.setTextContent(value);
                element.appendChild(sub);
            }
            else {
                Element element = (org.w3c.dom.Element)list.item(0);

                // The first child whose name matches has its text replaced and the method returns,
                // so any later duplicates stay untouched.
                for (int i = 0; i < element.getChildNodes().getLength(); i++) {
                    Element elem = (Element) element.getChildNodes().item(i);
                    
                    if (elem.getNodeName().equals(name)) {
                        elem.setTextContent(value);
                        return;
                    }
                }
                // When no child matches, the new leaf is appended after the existing ones.
                Element sub = m_xmlDoc.createElement(name);
                sub.setTextContent(value);
                element.appendChild(sub);
            }
            
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            throw new Exception(ex.getMessage());
        }
        
    }
}
