/*
 * Handles SFTP transfers for receipt files. getSftp builds a connected channel from a login's
 * configs. downloadSingleFile uses that channel to copy one remote file into a local folder, and
 * close releases the channel and then its session. Callers own the channel between getSftp and
 * close, and they pass the same channel to each download. Failures while connecting throw
 * ReceiptException, while failures while copying or closing are logged and do not throw.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;

import kd.ebg.receipt.business.receipt.utils.ReceiptDownloadConnectMonitorUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class SFTPUtils {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SFTPUtils.class);

    private static final SFTPUtils INSTANCE = new SFTPUtils();

    public static SFTPUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Connects with the login's bank_ftp_ip, bank_ftp_port, ftp_user_name and ftp_password configs.
     */
    public ChannelSftp getSftp(String bankLoginId) {
        // The configs are read through EBConfigBuilder, so RequestContext must already hold the
        // tenant.
        BankFtpProperties properties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        try {
            // A missing or non-numeric bank_ftp_port makes parseInt throw, and that error is
            // wrapped in ReceiptException like a connection failure.
            return new ReceiptDownloadConnectMonitorUtils().connect(properties.getBankFtpIp(),
                    Integer.parseInt(properties.getBankFtpPort()), properties.getFtpUserName(), properties.getFtpPassword(), null);
        } catch (Exception e) {
            throw new ReceiptException(e);
        }
    }

    /**
     * A null channel is ignored. The channel is disconnected before its session, and an error from
     * the session step is only logged.
     */
    public void close(ChannelSftp sftp) {
        if (sftp == null) {
            return;
        }
        sftp.disconnect();
        try {
            sftp.getSession().disconnect();
        } catch (Exception e) {
            logger.error("关闭SFTP会话出错。", e);
        }
    }

    /**
     * Copies ftpPath/fileName into localDir, creating the folder; false when the copy failed.
     */
    public boolean downloadSingleFile(String ftpPath, String fileName, String localDir, ChannelSftp sftp) {
        try {
            // mkdirs also creates missing parent folders, and its result is not checked. If the
            // folder cannot be made, the get below fails and returns false.
            new File(localDir).mkdirs();
            // Both paths are joined with a slash, so a folder a with file f reads a/f and writes
            // to localDir/f.
            sftp.get(ftpPath + "/" + fileName, localDir + "/" + fileName);
            return true;
        } catch (Exception e) {
            logger.error("下载文件" + fileName + "失败：", e);
            return false;
        }
    }
}
