/*
 * Tests whether receipt-download endpoints can be reached and decides whether a connection monitor
 * record may be deleted. An endpoint is either a front proxy reached through a bank login or an
 * SFTP server. testConnect loads a ReceiptConnectMonitorInfo by id and dispatches on its receipt
 * way. The bank-login branch rebuilds EBContext and calls testFrontConnect, which runs a file-list
 * request through the matching bank login. The SFTP branch calls testSftpConnect, which opens and
 * closes a JSch session. Both tests write SUCCESS or FAIL to the stored record through
 * updateConnectMonitorTime. getIntersectionByList is shared by testFrontConnect and
 * isMeetConditionDelete to find an enabled bank login whose ip and port configs match.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.impl.GetBankReceiptFileList;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.common.constant.monitor.ConnectMonitorStatusEnum;
import kd.ebg.receipt.common.constant.monitor.ReceiptPushWayEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.model.monitor.ReceiptConnectMonitorInfo;
import kd.ebg.receipt.common.model.receipt.EBConfig;
import kd.ebg.receipt.common.model.repository.monitor.ReceiptConnectMonitorRepository;
import kd.ebg.receipt.common.model.repository.receipt.EBConfigRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.core.env.Environment;

public class ReceiptDownloadConnectMonitorUtils {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptDownloadConnectMonitorUtils.class);

    public ReceiptDownloadConnectMonitorUtils() {
    }

    /**
     * The repository is fetched from the Spring context on every call instead of being held in a
     * field; the two getters below follow the same pattern.
     */
    public ReceiptConnectMonitorRepository getReceiptConnectMonitorRepository() {
        return SpringContextUtil.getBean(ReceiptConnectMonitorRepository.class);
    }

    public EBConfigRepository getEbConfigRepository() {
        return SpringContextUtil.getBean(EBConfigRepository.class);
    }

    public BankLoginRepository getBankLoginRepository() {
        return BankLoginRepository.getInstance();
    }

    /**
     * Delegates with isDelete true, so a record whose ip and port are not referenced by a front
     * proxy config is removed instead of being reported as an error.
     */
    public void testFrontConnect(final String ip, final String port, final Long id){
        this.testFrontConnect(ip, port, id, true);
    }

    /**
     * Runs a live file-list request against the front proxy at ip:port and records the result.
     * When id is given, the tenant's front_proxy_ip and front_proxy_port configs must share an
     * enabled bank login. If they don't, no request is sent, and the record is deleted (isDelete
     * true) or a ReceiptException is thrown. When id is null this lookup is skipped, and the
     * request runs with whatever bank login EBContext already holds.
     */
    public void testFrontConnect(final String ip, final String port, final Long id, boolean isDelete){
        String customNo = RequestContext.get().getTenantId();
        if (id != null) {
            List<EBConfig> frontProxyIpConfigList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo,"front_proxy_ip",ip);
            List<EBConfig> frontProxyPortConfigList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo,"front_proxy_port",port);
            if (frontProxyIpConfigList.isEmpty() || frontProxyPortConfigList.isEmpty()) {
                if (id != null) {
                    if (isDelete){
                        this.getReceiptConnectMonitorRepository().deleteById(id);
                    }else {
                        throw new ReceiptException(ResManager.loadKDString("该条记录所对应的ip和端口未被回单前置机配置引用。", "ReceiptDownloadConnectMonitorUtils_0", "ebg-receipt-business"));
                    }
                }
                return;
            }
            // Picks the first enabled bank login that has both this ip and this port configured
            // under the same bank version; null means none qualifies.
            JSONObject jsonObject = getIntersectionByList(frontProxyIpConfigList,frontProxyPortConfigList);
            if (jsonObject == null) {
                if (id != null) {
                    if (isDelete){
                        this.getReceiptConnectMonitorRepository().deleteById(id);
                    }else {
                        throw new ReceiptException(ResManager.loadKDString("该条记录所对应的ip和端口未被回单前置机配置引用。", "ReceiptDownloadConnectMonitorUtils_0", "ebg-receipt-business"));
                    }
                }
                return;
            }
            String bankLoginId = jsonObject.getString("bankLogin");
            String bankVersionId = jsonObject.getString("bankVersion");
            EBContext.getContext().setBankLoginID(bankLoginId);
            EBContext.getContext().setBankVersionID(bankVersionId);
        }
        EBContext.getContext().setCustomID(customNo);

        EBContext.initParameter();

        // The request carries an empty name and an empty frontProxyPath. Only whether doBiz
        // completes without an exception is used; its result is discarded.
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("name", "");
        paramsMap.put("frontProxyPath", "");
        BankReceiptRequest request = BankReceiptRequest.builder()
                .paramsMap(paramsMap)
                .build();
        // The ip and port under test are handed to the request as running params through
        // EBContext.
        Map<String, String> runningParam = Maps.newHashMapWithExpectedSize(2);
        runningParam.put("front_proxy_ip", ip);
        runningParam.put("front_proxy_port", port);
        EBContext.getContext().setRunningParams(runningParam);
        IBankReceipt iBankReceipt = new GetBankReceiptFileList();
        try {
            iBankReceipt.doBiz(request);
            // Success and failure are both recorded under the BANK_LOGIN way with the same ip and
            // port strings, so they reach the same record. On failure the cause is stored and then
            // rethrown wrapped in a ReceiptException.
            this.updateConnectMonitorTime(ReceiptPushWayEnum.BANK_LOGIN.getCode(), ip, port, ConnectMonitorStatusEnum.SUCCESS.getCode(), null);
        } catch (Exception e) {
            this.updateConnectMonitorTime(ReceiptPushWayEnum.BANK_LOGIN.getCode(), ip, port, ConnectMonitorStatusEnum.FAIL.getCode(), e);
            throw new ReceiptException(e);
        }

    }

    /**
     * Writes status, current time and error text onto the monitor record identified by way, ip and
     * port. If no record matches, nothing is stored and no error is raised. A null exception
     * resets the error message to an empty string; otherwise the text comes from
     * ReceiptExceptionUtil.formatException.
     */
    public void updateConnectMonitorTime(String way,String ip,String port, String monitorStatus, Exception e) {
        ReceiptConnectMonitorInfo receiptConnectMonitorInfo = this.getReceiptConnectMonitorRepository().findInfoByWayAndIpAndPort(way, ip, port);
        if (receiptConnectMonitorInfo != null) {
            receiptConnectMonitorInfo.setMonitor_status(monitorStatus);
            if (e != null){
                receiptConnectMonitorInfo.setError_msg(ReceiptExceptionUtil.formatException(e, 400));
            }else {
                receiptConnectMonitorInfo.setError_msg("");
            }
            receiptConnectMonitorInfo.setMonitor_time(LocalDateTime.now());
            this.getReceiptConnectMonitorRepository().update(receiptConnectMonitorInfo);
        }
    }

    /**
     * Proves that an SFTP login works by opening a channel and tearing it down at once,
     * disconnecting the session before the channel. The int port is turned into text, e.g. 22
     * becomes "22", so the lookup in updateConnectMonitorTime compares it with the port as stored
     * on the record.
     */
    public void testSftpConnect(final String ip,final int port, final  String username, final String cipher, final String ftpCertPath) throws Exception {
        try {
            ChannelSftp channelSftp = this.connect(ip,port,username,cipher, ftpCertPath);
            channelSftp.getSession().disconnect();
            channelSftp.disconnect();
            this.updateConnectMonitorTime(ReceiptPushWayEnum.SFTP.getCode(), ip, port + "", ConnectMonitorStatusEnum.SUCCESS.getCode(),null);
        }catch (Exception e){
            this.updateConnectMonitorTime(ReceiptPushWayEnum.SFTP.getCode(), ip, port + "", ConnectMonitorStatusEnum.FAIL.getCode(),e);
            throw new ReceiptException(e);
        }
    }

    /**
     * Opens an authenticated SFTP channel and returns it still connected; the caller must
     * disconnect both the channel and its session. The private key is added when ftpCertPath is
     * non-empty and the password is set when ftpPassword is non-empty, so either or both may be
     * used. On any failure the session, if one was created, is disconnected and the original
     * exception is rethrown.
     */
    public ChannelSftp connect(String host, int port, String username,String ftpPassword, String ftpCertPath) throws Exception {
        ChannelSftp sftp = null;
        Session session = null;
        try {
            JSch jsch = new JSch();
            // 按已知主机文件校验服务器公钥
            jsch.setKnownHosts(SpringContextUtil.getBean(Environment.class).getRequiredProperty("receipt.sftp-known-hosts"));
            logger.info("准备建立FTP连接。");
            if(!EBGStringUtils.isEmpty(ftpCertPath)) {
                jsch.addIdentity(ftpCertPath);
            }
            session = jsch.getSession(username, host, port);//根据用户名，主机ip，端口获取一个Session对象
            session.setTimeout(5000); //设置超时时长
            Properties config = new Properties();
            // With StrictHostKeyChecking set to yes, session.connect fails for a host that is
            // missing from the known-hosts file or whose key differs from it.
            config.setProperty("StrictHostKeyChecking", "yes");
            // The session's current algorithm list gets ",ssh-rsa" appended; a list "X" becomes
            // "X,ssh-rsa", so RSA host keys and public keys are accepted alongside the existing
            // ones.
            config.setProperty("server_host_key", session.getConfig("server_host_key") + getHostKeyString());
            config.setProperty("PubkeyAcceptedAlgorithms", session.getConfig("PubkeyAcceptedAlgorithms") + getHostKeyString());
            session.setConfig(config); //为Session对象设置properties
            if(!EBGStringUtils.isEmpty(ftpPassword)) {
                session.setPassword(ftpPassword);//设置密码
            }
            session.connect(); //通过Session建立链接
            Channel channel = session.openChannel("sftp"); //打开SFTP通道
            // Opening the channel waits at most 5000 ms, the same limit as the session timeout set
            // above.
            channel.connect(5000); //建立SFTP通道的连接
            sftp = (ChannelSftp) channel;
            logger.info("Connected to " + host + ".");
        } catch (Exception e) {
            logger.error("建立FTP连接出错。", e);
            if (session != null) {
                session.disconnect();
            }
            throw e;
        }
        return sftp;
    }

    /**
     * 带上ssh-rsa加密方式
     */
    public static String getHostKeyString() {
        // The leading comma lets the value be appended straight onto an existing comma-separated
        // algorithm list.
        return ",ssh-rsa";
    }

    /**
     * Delegates with isNeedDelete true. The SFTP branch then tries deletion first, and the
     * bank-login branch deletes records that are no longer referenced.
     */
    public void testConnect(final Long id){
        this.testConnect(id, true);
    }

    /**
     * Tests the stored endpoint of monitor record id, chosen by its receipt way; a way that is
     * neither BANK_LOGIN nor SFTP does nothing. Integer.parseInt runs before either branch, so a
     * non-numeric port throws NumberFormatException without the service-exception wrapping. A
     * failure in either test is rethrown as a service exception whose text includes the cause's
     * message.
     */
    public void testConnect(final Long id,boolean isNeedDelete){
        ReceiptConnectMonitorInfo receiptConnectMonitorInfo = this.getReceiptConnectMonitorRepository().findById(id);
        receiptConnectMonitorInfo.setMonitor_time(LocalDateTime.now());
        receiptConnectMonitorInfo.setMonitor_status(ConnectMonitorStatusEnum.SUCCESS.getCode());
        receiptConnectMonitorInfo.setError_msg("");
        String pushWay = receiptConnectMonitorInfo.getReceipt_way();
        String ip = receiptConnectMonitorInfo.getIp();
        int port = Integer.parseInt(receiptConnectMonitorInfo.getPort());
        if (Objects.equals(pushWay, ReceiptPushWayEnum.BANK_LOGIN.getCode())) {
            try{
                // 按当前租户重建EBContext
                EBContext ebContext = EBContext.builder().customID(RequestContext.get().getTenantId()).build();
                EBContext.setContext(ebContext);
                // The stored port text is passed rather than the parsed int, so the config lookups
                // compare against the same string.
                testFrontConnect(ip, receiptConnectMonitorInfo.getPort(), id, isNeedDelete);
            } catch (Throwable e) {
                String errorMsg = e.getMessage();
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("测试连接失败，前置机代理连接失败，请检查IP端口是否填写正确或者网络连接是否通畅，失败原因：%s", "ReceiptDownloadConnectMonitorUtils_1", "ebg-receipt-business"), errorMsg),e);
            }
        }
        if (Objects.equals(pushWay, ReceiptPushWayEnum.SFTP.getCode())) {
            String username = receiptConnectMonitorInfo.getUser();
            String cipher = receiptConnectMonitorInfo.getCipher();
            String ftpCertPath = receiptConnectMonitorInfo.getPrivate_cert_path();
            // When deletion is requested and isMeetConditionDelete returns normally, the record is
            // deleted and no test runs. If it throws because the endpoint is still referenced, the
            // exception is discarded and control falls through to the SFTP connection test.
            try {
                if(isNeedDelete) {
                    this.isMeetConditionDelete(id);
                    this.getReceiptConnectMonitorRepository().deleteById(id);
                    return;
                }
            } catch (Exception ignored) {

            }
            try{
                this.testSftpConnect(ip, port, username, cipher, ftpCertPath);
            }catch (Throwable e){
                String errorMsg = e.getMessage();
                throw  EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("测试连接失败，sftp连接失败，请检查IP、端口、用户名和密码是否填写正确或者网络连接是否通畅，失败原因：%s", "ReceiptDownloadConnectMonitorUtils_2", "ebg-receipt-business"), errorMsg),e);
            }
        }
    }

    /**
     * Returns normally when the monitor record may be deleted. Throws a ReceiptException naming
     * the ip, port and bank login when an enabled bank login still references the endpoint.
     */
    public void isMeetConditionDelete(Long id){
        ReceiptConnectMonitorInfo receiptConnectMonitorInfo = this.getReceiptConnectMonitorRepository().findById(id);
        receiptConnectMonitorInfo.setMonitor_time(LocalDateTime.now());
        receiptConnectMonitorInfo.setMonitor_status(ConnectMonitorStatusEnum.SUCCESS.getCode());
        receiptConnectMonitorInfo.setError_msg("");
        String ip = receiptConnectMonitorInfo.getIp();
        String port = receiptConnectMonitorInfo.getPort();
        String customNo = RequestContext.get().getTenantId();
        List<EBConfig> frontProxyIpConfigList = new ArrayList<>(16);
        List<EBConfig> frontProxyPortConfigList = new ArrayList<>(16);
        // For SFTP the bank_ftp_ip, bank_ftp_port and ftp_user_name configs are consulted. If no
        // config holds the record's user name, the record is deletable. When both ip and port
        // configs exist, user configs whose bank login also has the ip and the port are counted,
        // and a count of zero means deletable. Otherwise the checks after this block decide.
        if(Objects.equals(receiptConnectMonitorInfo.getReceipt_way(), ReceiptPushWayEnum.SFTP.getCode())){
            frontProxyIpConfigList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(
                    customNo,"bank_ftp_ip",ip);
            frontProxyPortConfigList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(
                    customNo,"bank_ftp_port",port);
            // 如果配置任务的ftp集合没有用户名则直接删除
            List<EBConfig> userList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(customNo,"ftp_user_name",receiptConnectMonitorInfo.getUser());
            if(userList.size() == 0){
                return;
            }
            if(frontProxyIpConfigList.size() > 0 && frontProxyPortConfigList.size() > 0){
                // Both maps are keyed by bank login id. A repeated id overwrites an earlier entry,
                // which does not change the result because only key membership is tested.
                Map<String, EBConfig> frontProxyIpConfigMap = Maps.newHashMapWithExpectedSize(16);
                frontProxyIpConfigList.forEach(o -> frontProxyIpConfigMap.put(o.getBankLoginID(), o));
                Map<String, EBConfig> frontProxyPortConfigMap = Maps.newHashMapWithExpectedSize(16);
                frontProxyPortConfigList.forEach(o -> frontProxyPortConfigMap.put(o.getBankLoginID(), o));
                int usedCount = 0;
                for (EBConfig e: userList) {
                    String bankLoginId = e.getBankLoginID();
                    if(frontProxyIpConfigMap.containsKey(bankLoginId) && frontProxyPortConfigMap.containsKey(bankLoginId)){
                        usedCount ++;
                    }
                }
                if(usedCount == 0){
                    return;
                }
            }
        }
        // For a way other than SFTP or BANK_LOGIN both lists stay empty, so the empty check below
        // returns and the record counts as deletable.
        if(Objects.equals(receiptConnectMonitorInfo.getReceipt_way(), ReceiptPushWayEnum.BANK_LOGIN.getCode())){
            frontProxyIpConfigList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(
                    customNo,"front_proxy_ip",ip);
            frontProxyPortConfigList = this.getEbConfigRepository().findReceiptConfigByConfigIdAndValue(
                    customNo,"front_proxy_port",port);
        }
        if (frontProxyIpConfigList.isEmpty() || frontProxyPortConfigList.isEmpty()) {
            return;
        }
        // Deletion is blocked only by a pair that shares bank version and bank login and whose
        // bank login is enabled; a disabled bank login leaves the record deletable.
        JSONObject jsonObject = getIntersectionByList(frontProxyIpConfigList,frontProxyPortConfigList);
        if (jsonObject != null) {
            StringBuilder errorMsg = new StringBuilder();
            String bankLoginId = jsonObject.getString("bankLogin");
            errorMsg.append("ip：").append(ip).append(ResManager.loadKDString("端口：", "ReceiptDownloadConnectMonitorUtils_3", "ebg-receipt-business")).append(port)
                    .append(ResManager.loadKDString("已经被", "ReceiptDownloadConnectMonitorUtils_4", "ebg-receipt-business"))
                    .append(ResManager.loadKDString("前置机", "ReceiptDownloadConnectMonitorUtils_5", "ebg-receipt-business")).append(bankLoginId).append(ResManager.loadKDString("引用，无法删除", "ReceiptDownloadConnectMonitorUtils_6", "ebg-receipt-business"));
            throw new ReceiptException(errorMsg.toString());
        }
    }

    /**
     * Finds the first pair, in ip-list order, where an ip config and a port config share both bank
     * version id and bank login id and that bank login is enabled for the current tenant. Example:
     * ip configs (V1,A),(V1,B) and port configs (V2,A),(V1,B) match only on (V1,B). If B is
     * enabled the result is {bankVersion:V1, bankLogin:B}, otherwise null. Each ip config is
     * compared with each port config, and one BankLoginKey is reused with its bank login id
     * overwritten for each candidate.
     */
    public JSONObject getIntersectionByList(List<EBConfig> frontProxyIpConfigList,List<EBConfig> frontProxyPortConfigList){
        BankLoginKey key = new BankLoginKey();
        key.setCustomId(RequestContext.get().getTenantId());
        for (EBConfig config : frontProxyIpConfigList) {
            String bankVersion = config.getBankVersionID();
            String bankLogin = config.getBankLoginID();
            for (EBConfig portConfig : frontProxyPortConfigList) {
                if (Objects.equals(bankVersion, portConfig.getBankVersionID()) && Objects.equals(bankLogin, portConfig.getBankLoginID())) {
                    // 还要判断这个前置机配置是否启用
                    key.setBankLoginId(bankLogin);
                    if (this.getBankLoginRepository().findEnableBankLogin(key) != null){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("bankVersion", bankVersion);
                        jsonObject.put("bankLogin", bankLogin);
                        return jsonObject;
                    }
                }
            }
        }
        return null;
    }
}
