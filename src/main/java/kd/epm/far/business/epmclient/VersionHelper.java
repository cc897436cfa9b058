/*
 * Finds client package records and chooses either the one matching a given version or the highest
 * version above it, and also reads the platform version and downloads attachment bytes.
 * getEpmClientPackageInfoByVersion runs two queries on bcm_epmclient_info: one for the packages
 * the current user may see, one for their remarks by id. It then normalizes the version strings.
 * In latest mode it filters with compareVersion, pads with getFullVersion and hands the candidates
 * to getLatestVersion, which sorts them and merges their remarks. The methods are static and keep
 * no state apart from the logger.
 */
package kd.epm.far.business.epmclient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.service.VersionService;
import kd.bos.portal.service.bo.Version;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.epmclient.dto.EpmClientVersion;

public class VersionHelper {
	/**
	 * Only getFileBytes writes to this logger, when a read or close fails.
	 */
	private static Log log  = LogFactory.getLog(VersionHelper.class);

    public static String getVersion(){
        List<Version> versions = VersionService.getVersionInfos();
        Iterator<Version> versionIterator = versions.iterator();
        String versionNum = "0.0.000.0" ;
        while(versionIterator.hasNext()){
        	Version version = versionIterator.next();
        	if(version.getProductNumber().startsWith("constellation_")){
        		versionNum = version.getVersion();
        	}
        }
        return versionNum ;
    }


    /** @return null if package not exists or no authority. */
    public static EpmClientVersion getEpmClientPackageInfoByVersion(String version, boolean isLatest) {
        List<QFilter> qFilters  = new ArrayList<>(4);
        // A row qualifies only if it is enabled and its whitelist either contains the current user
        // or is empty.
        qFilters.add(new QFilter("status", "=", true));
        qFilters.add(new QFilter("userwhitelist.fbasedataid", "=", RequestContext.get().getCurrUserId()).or(new QFilter("userwhitelist.fbasedataid", "is null", null)));

        // The attachment's url is aliased to "url", so rows are read with getString("url").
        String selectFields = "id,version,attach.fbasedataid.url url";
        // list all package info
        DynamicObjectCollection clientInfos = QueryServiceHelper.query("bcm_epmclient_info",
            selectFields,qFilters.toArray(new QFilter[0]),"version desc");
        // No visible packages means there is nothing to match in either mode.
        if (clientInfos.isEmpty()) {
            return null;
        }else{     
        	List<Long> ids = clientInfos.stream().map(x->x.getLong("id")).collect(Collectors.toList());
        	QFilter qFilter  = new QFilter("id", "in", ids);
        	// Remarks come from a second query keyed by the ids already found, and are joined back
        	// through idToRemarkMap.
        	DynamicObjectCollection remarks = QueryServiceHelper.query("bcm_epmclient_info", "id,remark", new QFilter[] {qFilter});
        	Map<Long,String> idToRemarkMap = remarks.stream().collect(Collectors
        			.toMap(row-> row.getLong("id"), row-> row.getString("remark")));
        	
            List<EpmClientVersion> epmVersions = new ArrayList<>(16);
            // Normalizes by upper-casing, removing every "V" and trimming, so "v1.2.3 " becomes
            // "1.2.3"; each row's version gets the same treatment before comparing.
            version = version.toUpperCase().replace("V", "").trim();
            for (DynamicObject clientInfo : clientInfos) {
                String versionTarget = clientInfo.getString("version").toUpperCase().replace("V", "").trim();
                Long id = clientInfo.getLong("id");
                if (isLatest) {
                    // compare
                    if (compareVersion(version, versionTarget) < 0) {
                        EpmClientVersion epmClientVersion = new EpmClientVersion();
                        epmClientVersion.setVersion(clientInfo.getString("version"));
                        if(idToRemarkMap.containsKey(id)){
                        	epmClientVersion.setRemark(idToRemarkMap.get(id));
                        }
                        epmClientVersion.setUrl(clientInfo.getString("url"));
                        // The padded full version is set only in latest mode, for the later sort.
                        epmClientVersion.setFullVersion(getFullVersion(versionTarget));
                        epmVersions.add(epmClientVersion);
                    }
                } else {
                    // Exact mode returns the first equal row, and rows come back in descending
                    // version order.
                    if (version.equals(versionTarget)) {
                        EpmClientVersion epmClientVersion = new EpmClientVersion();
                        epmClientVersion.setVersion(clientInfo.getString("version"));
                        if(idToRemarkMap.containsKey(id)){

                        	epmClientVersion.setRemark(idToRemarkMap.get(id));
                        }
                        epmClientVersion.setUrl(clientInfo.getString("url"));
                        return epmClientVersion;
                    }
                }
            }
            // Latest mode returns null when no row is newer than the given version.
            if (isLatest && !epmVersions.isEmpty()) {
                return getLatestVersion(epmVersions);
            }
            return null;// not found
        }
    }

    /**
     * Returns an empty array when the url is empty, the file does not exist or reading fails, so
     * callers never get null.
     */
    public static byte[] getFileBytes(String fileUrl) {
        FileService fs = FileServiceFactory.getAttachmentFileService();
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        if (StringUtils.isNotEmpty(fileUrl) && fs.exists(fileUrl)) {
            try (BufferedInputStream inStream = new BufferedInputStream(fs.getInputStream(fileUrl))) {
                // Copies in 1 KB chunks until read returns -1.
                byte[] buf = new byte[1024];
                int numBytesRead = 0;
                while ((numBytesRead = inStream.read(buf)) != -1) {
                    output.write(buf, 0, numBytesRead);
                }
                return output.toByteArray();
            } catch (IOException e) {
            	log.error("download_file failed on URL: " + fileUrl, e);
            } finally {
                if (output.size() == 0) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    	log.error("download_file failed on URL: " + fileUrl, e);
                    }
                }
            }
        }
        
        return new byte[0];
    }
    
    
 

    // compares three-part versions; returns 0 if either is not in that form
    public static int compareVersion(String version1, String version2) {
        String[] versionArray1 = version1.split("\\.");
        String[] versionArray2 = version2.split("\\.");

        if (versionArray1.length != 3 || versionArray2.length != 3) {
            return 0;
        }
        int diff = 0;
        // The loop stops at the first differing part; diff keeps that part's difference.
        for (int index = 0; index < 2; index++) {//前两位比较
            diff = versionArray1[index].length() - versionArray2[index].length();
            if (diff == 0) {
                diff = versionArray1[index].compareTo(versionArray2[index]);
                if (diff == 0) {
                    continue;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        if (diff == 0) {
            // 第三位,补齐四位
            String thirdStr1 = org.apache.commons.lang3.StringUtils.rightPad(versionArray1[2], 4, "0");
            String thirdStr2 = org.apache.commons.lang3.StringUtils.rightPad(versionArray2[2], 4, "0");
            diff = Integer.parseInt(thirdStr1) - Integer.parseInt(thirdStr2);
        }
        return diff;
    }

    /**
     * Left-pads the first two parts and right-pads the third to four characters: "1.2.3" gives
     * "0001.0002.3000". The input needs at least three dot-separated parts, or indexing fails.
     */
    public static String getFullVersion (String version) {
        String[] versionArray = version.split("\\.");
        String first = org.apache.commons.lang3.StringUtils.leftPad(versionArray[0], 4, "0");
        String second = org.apache.commons.lang3.StringUtils.leftPad(versionArray[1], 4, "0");;
        String third = org.apache.commons.lang3.StringUtils.rightPad(versionArray[2], 4, "0");;

        return String.format("%s.%s.%s", first, second, third);
    }

    /** Get the latest version, and add the remarksinformation of each version. */
    public static EpmClientVersion getLatestVersion (List<EpmClientVersion> versions) {
        Collections.sort(versions);
        String remarks = "";
        for (EpmClientVersion version : versions) {
            if (StringUtils.isNotEmpty(version.getRemark())) {
                remarks = remarks.concat(version.getRemark());
            }
        }
        EpmClientVersion latest = versions.get(versions.size() - 1);
        latest.setRemark(remarks);
        return latest;
    }
}
