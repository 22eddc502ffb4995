/*
 * Downloads the receipt files listed for a task into a local backup directory and reports which
 * detail rows are available. doBiz loads the task's DownloadListDetail rows and derives the backup
 * path from bank version, account and transaction date. It reads the bank login's FTP properties
 * through EBContext. For the sftp way it opens one channel, which download reuses for every file
 * and which is closed in finally. download fetches a single file either over that channel or, for
 * the bank_login way, through BankReceiptApiUtil.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.jcraft.jsch.ChannelSftp;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class ReceiptDownloadUtils {

    /**
     * Rows already marked UPLOAD_SUCCESS are returned without being downloaded again. Other rows
     * are returned only when download reports success, so a file that fails is left out of the
     * success response without an error.
     */
    public static BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        DownloadListDetailService downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        long taskId = request.getTaskId();
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        List<DownloadListDetail> result = new ArrayList<>(1);
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(request.getBankVersionId(), accNo, transDateStr);
        String bankLogin = EBContext.getContext().getBankLoginID();
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        // 获取SFTP操作对象
        ChannelSftp sftp = null;
        // For any way other than sftp the channel stays null, and download does not use it on
        // those paths.
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            sftp = SFTPUtils.getInstance().getSftp(bankLogin);
        }
        try {
            for(DownloadListDetail downloadListDetail : downloadListDetails){
                // 已上传成功的无需重新下载
                if (downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                    result.add(downloadListDetail);
                }else {
                    if(download(downloadListDetail, bankFtpProperties, sftp, bakFilePath)){
                        result.add(downloadListDetail);
                    }
                }
            }
        }finally {
            SFTPUtils.getInstance().close(sftp);
        }
        return BankReceiptHandleResponseEB.success(result);
    }

    public static boolean download(DownloadListDetail detail, BankFtpProperties bankFtpProperties,ChannelSftp sftp,String bakFilePath){
        String fileName = detail.getFileName();
        String accNo = detail.getAccNo();
        LocalDate transDate = detail.getTransDate();
        // 下载到本地备份目录
        boolean flag = false;
        // An empty ftpPath falls back to the server root "/". A receipt way that is neither sftp
        // nor bank_login leaves flag false, so the file counts as not downloaded.
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            String ftpPath = bankFtpProperties.getFtpPath();
            ftpPath = EBGStringUtils.isEmpty(ftpPath) ? "/" : ftpPath;
            flag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, fileName, bakFilePath, sftp);
        } else if(bankFtpProperties.getReceiptAchieveWay().equals("bank_login")){
            BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo,transDate);
            flag = bankReceiptApiUtil.downloadReceiptFile(fileName, bakFilePath);
        }
        return flag;
    }
}
