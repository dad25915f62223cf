/*
 * Static entry point that sends install, verification and license-data queries to one of three
 * managers. All of them share one preferences node. A "version" value of "3.0" in that node
 * selects CustomLicenseManager. Otherwise, the server manager loads the content, and the offline
 * or server manager is chosen by the type of its extra data. Any exception is turned into an
 * ApiResult by matching its exact message to a numeric code. The query helpers read integer
 * parameters for a subsystem or for a module inside one, from the license model.
 */
package com.jaltatia.ignite.license;

import com.jaltatia.ignite.license.server.ServerLicenseManager;
import com.jaltatia.ignite.license.offline.OfflineLicenseManager;
import com.jaltatia.ignite.license.keystore.KeyStoreParam;
import com.jaltatia.ignite.license.keystore.LicenseVerifyParam;
import com.jaltatia.ignite.license.enums.SubsystemName;
import com.jaltatia.ignite.license.model.LicenseCheckModel;
import com.jaltatia.ignite.license.model.TumsBaseSystemModel;
import com.jaltatia.ignite.license.model.TumsModuleModel;
import com.jaltatia.ignite.license.model.TumsSubSystemModel;
import com.jaltatia.ignite.license.util.AioMachineUtil;
import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.jeelib.utils.JsonUtils;

import de.schlichtherle.license.DefaultCipherParam;
import de.schlichtherle.license.DefaultLicenseParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseVerify {
    /**
     * One node is shared by all three managers and holds the "version" marker that decides which
     * manager is used.
     */
    static Preferences preferences = Preferences.systemRoot().node("tplink");

    private static Logger logger = LoggerFactory.getLogger(LicenseVerify.class);
    private static CustomLicenseManager licenseManager = new CustomLicenseManager(preferences);
    /**
     * The offline and server managers each get their own LicenseParam, built from a new
     * LicenseVerifyParam.
     */
    private static OfflineLicenseManager vmsLicenseManager = new OfflineLicenseManager(initLicenseParam(new LicenseVerifyParam()));
    private static ServerLicenseManager tumsLicenseManager = new ServerLicenseManager(initLicenseParam(new LicenseVerifyParam()));

    /**
     * Both the cipher and the public key store are opened with the same store password taken from
     * LicenseVerifyParam.
     */
    private static LicenseParam initLicenseParam(LicenseVerifyParam licenseVerifyParam) {
        DefaultCipherParam cipherParam = new DefaultCipherParam(licenseVerifyParam.getStorePass());
        KeyStoreParam pubStoreParam = new KeyStoreParam(LicenseVerify.class, licenseVerifyParam.getPublicKeysStorePath(),
                licenseVerifyParam.getPublicAlias(), licenseVerifyParam.getStorePass(), null);
        return new DefaultLicenseParam(licenseVerifyParam.getSubject(), preferences, pubStoreParam, cipherParam);
    }

    public static synchronized ApiResult install(byte[] licenseBytes) {
        try {
            licenseManager.install(new String(licenseBytes));
            // The marker is written only after a successful install. From then on, simpleVerify,
            // verifyServerInfo and getTumsModel use CustomLicenseManager. A failed install leaves
            // the marker unchanged.
            preferences.put("version", "3.0");
            logger.info("证书安装成功");
        } catch (Exception e) {
            return translateLicenseException(e);
        }
        return new ApiResult(0);
    }

    public static synchronized ApiResult aioInstall(byte[] licenseBytes) {
        try {
            licenseManager.aioInstall(new String(licenseBytes));
            preferences.put("version", "3.0");
            logger.info("证书安装成功");
        } catch (Exception e) {
            return translateLicenseException(e);
        }
        return new ApiResult(0);
    }

    /**
     * Always uses CustomLicenseManager, whatever the version marker holds.
     */
    public static ApiResult verify() {
        try {
            licenseManager.verify();
        } catch (Exception e) {
            return translateLicenseException(e);
        }
        return new ApiResult(0);
    }

    public static ApiResult simpleVerify() {
        String licenseVersion = preferences.get("version", null);
        try {
            logger.info("version is :　{}", licenseVersion);
            // Any other marker, including a missing one, takes the route through the offline and
            // server managers.
            if ("3.0".equals(licenseVersion)) {
                licenseManager.simpleVerify();
            } else {
                LicenseContent licenseContent = tumsLicenseManager.loadLicenseContent();
                if (licenseContent == null) {
                    logger.info("The content of license is null!");
                    // Uses the same code that translateLicenseException returns for the
                    // missing-license message, so callers see both cases alike.
                    return new ApiResult(-82424);
                }
                if (isVmsLicense(licenseContent)) {
                    vmsLicenseManager.simpleVerify();
                } else {
                    tumsLicenseManager.simpleVerify();
                }
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Only the message is passed on, and it is mapped to a code by exact text.
            return translateLicenseException(e.getMessage());
        }
        return new ApiResult(0);
    }

    public static ApiResult verifyServerInfo() {
        String licenseVersion = preferences.get("version", null);
        try {
            logger.info("version is :　{}", licenseVersion);
            if ("3.0".equals(licenseVersion)) {
                licenseManager.verifyServerInfo();
            } else {
                LicenseContent licenseContent = tumsLicenseManager.loadLicenseContent();
                if (licenseContent == null) {
                    logger.info("The content of license is null!");
                    return new ApiResult(-82424);
                }
                if (isVmsLicense(licenseContent)) {
                    vmsLicenseManager.verifyServerSerial(licenseContent);
                } else {
                    tumsLicenseManager.verifyServerSerial(licenseContent);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return translateLicenseException(e.getMessage());
        }
        return new ApiResult(0);
    }

    /**
     * Returns null when there is no content. On the older route, a VMS license is rebuilt from its
     * LicenseCheckModel, while any other license's extra data is parsed as a JSON string.
     */
    public static TumsBaseSystemModel getTumsModel() {
        String licenseVersion = preferences.get("version", null);
        if ("3.0".equals(licenseVersion)) {
            if (licenseManager.getLicenseContent() == null) {
                return null;
            }
            return JsonUtils.json2bean(licenseManager.getLicenseContent(), TumsBaseSystemModel.class);
        } else {
            LicenseContent licenseContent = tumsLicenseManager.loadLicenseContent();
            if (licenseContent != null) {
                TumsBaseSystemModel baseSystemModel;
                if (isVmsLicense(licenseContent)) {
                    baseSystemModel = convertFromVmsModelToBaseModel((LicenseCheckModel) licenseContent.getExtra());
                } else {
                    baseSystemModel = JsonUtils.json2bean((String) licenseContent.getExtra(), TumsBaseSystemModel.class);
                }
                // The license's notAfter date, converted to epoch milliseconds, sets the model's
                // expiry.
                if (licenseContent.getNotAfter() != null) {
                    baseSystemModel.setExpiredAt(licenseContent.getNotAfter().getTime());
                }
                return baseSystemModel;
            }
        }
        return null;
    }

    /**
     * Builds a model with one "vms" subsystem, which always holds a "vmsBaseModel" module. For
     * example, ipc 16, live 4 and type "X" give subsystem params {ipcNumber:16} and modules
     * [vmsBaseModel, live{number:4}, X]. Null fields are left out.
     */
    private static TumsBaseSystemModel convertFromVmsModelToBaseModel(LicenseCheckModel licenseCheckModel) {
        Integer ipc = licenseCheckModel.getIpcNumber();
        Integer resolution = licenseCheckModel.getLiveNumber();
        String type = licenseCheckModel.getAioType();

        TumsSubSystemModel subSystemModel = new TumsSubSystemModel(SubsystemName.vms.name());

        Map<String, Object> params = new HashMap<>();
        List<TumsModuleModel> modules = new ArrayList<>();
        subSystemModel.setParams(params);
        subSystemModel.setAuthorizedModules(modules);

        modules.add(new TumsModuleModel("vmsBaseModel"));

        if (ipc != null) {
            params.put("ipcNumber", ipc);
        }

        if (resolution != null) {
            // Double-brace initialisation creates anonymous subclasses in order to set the
            // "number" parameter on the live module.
            TumsModuleModel live = new TumsModuleModel("live") {{
                setParams(new HashMap<String, Object>() {{
                    put("number", resolution);
                }});
            }};
            modules.add(live);
        }

        if (type != null) {
            modules.add(new TumsModuleModel(type));
        }

        TumsBaseSystemModel baseSystemModel = new TumsBaseSystemModel();
        baseSystemModel.setAuthorizedSubsystems(new ArrayList<>());
        baseSystemModel.getAuthorizedSubsystems().add(subSystemModel);

        return baseSystemModel;
    }

    /**
     * 判断是否是VMS的证书
     */
    public static boolean isVmsLicense(LicenseContent licenseContent) {
        // The extra data being a LicenseCheckModel is what marks a VMS license. getTumsModel then
        // treats any other extra data as a JSON string.
        if (licenseContent.getExtra() instanceof LicenseCheckModel) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否是 AIO 一体机
     */
    public static boolean isAioMachine() {
        return AioMachineUtil.getAioSerial() != null;
    }

    /**
     * Logs the full exception, then maps only its message.
     */
    private static ApiResult translateLicenseException(Exception e) {
        logger.error(e.getMessage(), e);
        return translateLicenseException(e.getMessage());
    }

    /**
     * Only exact message matches get specific codes. Any unknown message gets -82431, the same
     * code as a code mismatch, but only the mismatch also carries text.
     */
    private static ApiResult translateLicenseException(String message) {
        logger.info("License verify message is : {}", message);
        if ("证书不存在".equals(message)) {
            return new ApiResult(-82424);
        } else if ("证书版本过低，请获取最新证书".equals(message)) {
            return new ApiResult(-82432, "证书版本过低，请获取最新证书");
        } else if ("软件版本过低，请升级到最新版本软件".equals(message)) {
            return new ApiResult(-82433, "软件版本过低，请升级到最新版本软件");
        } else if ("证书已过期".equals(message)) {
            return new ApiResult(-82425);
        } else if ("系统时间错误".equals(message)) {
            return new ApiResult(-82426);
        } else if ("当前服务器没在授权范围内".equals(message)) {
            return new ApiResult(-82427);
        } else if ("随机码不匹配".equals(message)) {
            return new ApiResult(-82431, "随机码不匹配");
        } else {
            return new ApiResult(-82431);
        }
    }

    public static String getServerSerial() {
        return licenseManager.getServerSerial();
    }

    public static String createCredential() {
        return licenseManager.createCredential();
    }

    public static String[] getCredentialContent(String createCredential) {
        return licenseManager.getCredentialContent(createCredential);
    }

    /**
     * Returns null when no license model can be loaded; otherwise it looks up the parameter in
     * that model.
     */
    public static Integer getInterParamFromSubsystem(SubsystemName subsystemName, String paramName){
        TumsBaseSystemModel tumsModel = getTumsModel();
        if(tumsModel == null){
            return null;
        }else{
            return getInterParamFromSubsystem(tumsModel, subsystemName, paramName);
        }
    }

    /**
     * Scans the subsystems in order and returns the first entry under key, cast to Integer, from a
     * subsystem with the requested name. If the key is absent there, the scan goes on to later
     * subsystems with the same name.
     */
    private static Integer getInterParamFromSubsystem(TumsBaseSystemModel licenseVerify, SubsystemName subsystemName, String key) {
        if (isCollectionEmpty(licenseVerify.getAuthorizedSubsystems())) {
            return null;
        }
        Iterator subSystemIterator = licenseVerify.getAuthorizedSubsystems().iterator();

        while(subSystemIterator.hasNext()) {
            TumsSubSystemModel subSystem = (TumsSubSystemModel)subSystemIterator.next();
            if (subSystem.getName().equals(subsystemName.name())) {
                Map<String, Object> params = subSystem.getParams();
                // A matching subsystem with no params ends the lookup with null, even if a later
                // subsystem has the same name.
                if (params == null || params.size() == 0) {
                    return null;
                }

                Iterator paramIterator = params.entrySet().iterator();

                while(paramIterator.hasNext()) {
                    Entry entry = (Entry)paramIterator.next();
                    if (((String)entry.getKey()).equals(key)) {
                        return (Integer)entry.getValue();
                    }
                }
            }
        }

        return null;
    }

    public static Integer getInterParamFromModule(SubsystemName subsystemName, String moduleName, String key){
        TumsBaseSystemModel tumsModel = getTumsModel();
        if(tumsModel == null){
            return null;
        }else{
            return getInterParamFromModule(tumsModel, subsystemName, moduleName, key);
        }
    }

    /**
     * Same scan as the subsystem lookup, one level deeper. It finds the named module inside a
     * matching subsystem and returns its key value, cast to Integer.
     */
    private static Integer getInterParamFromModule(TumsBaseSystemModel licenseVerify, SubsystemName subsystemName, String moduleName, String key) {
        if (isCollectionEmpty(licenseVerify.getAuthorizedSubsystems())) {
            return null;
        }
        Iterator subSystemIterator = licenseVerify.getAuthorizedSubsystems().iterator();

        while(subSystemIterator.hasNext()) {
            TumsSubSystemModel subSystem = (TumsSubSystemModel)subSystemIterator.next();
            if (subSystem.getName().equals(subsystemName.name())) {
                List<TumsModuleModel> modules = subSystem.getAuthorizedModules();
                // A matching subsystem without modules returns null immediately, without looking
                // at later subsystems.
                if (isCollectionEmpty(modules)) {
                    return null;
                }

                Iterator moduleIterator = modules.iterator();

                while(moduleIterator.hasNext()) {
                    TumsModuleModel module = (TumsModuleModel)moduleIterator.next();
                    if (module.getName().equals(moduleName)) {
                        Map<String, Object> params = module.getParams();
                        // Likewise, a matching module with no params ends the whole lookup with
                        // null.
                        if (params == null || params.size() == 0) {
                            return null;
                        }

                        Iterator paramIterator = params.entrySet().iterator();

                        while(paramIterator.hasNext()) {
                            Entry entry = (Entry)paramIterator.next();
                            if (((String)entry.getKey()).equals(key)) {
                                return (Integer)entry.getValue();
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Treats a null collection as empty.
     */
    private static boolean isCollectionEmpty(Collection collection){
        return collection == null || collection.size() == 0;
    }

}
