/*
 * Signs, installs and checks license keys on top of the de.schlichtherle LicenseManager, storing a
 * first-use timestamp and reading a "code" value in the Preferences node from the LicenseParam. A
 * license's extra data may be a LicenseCheckModel or a JSON string mapped to TumsBaseSystemModel,
 * and two private helpers pull the server serial and license code from either form. validate,
 * reached through install and verify, checks dates against the system time and then the serial and
 * code, while simpleVerify only compares the dates with the TimeSource clock. This machine's
 * serial comes from an OS-specific HardwareInfo provider.
 */
package com.jaltatia.ignite.license.server;

import com.jaltatia.ignite.license.CustomLicenseManager;
import com.jaltatia.ignite.license.time.RegistryTimeSource;
import com.jaltatia.ignite.license.time.TimeSource;
import com.jaltatia.ignite.license.hardware.HardwareInfo;
import com.jaltatia.ignite.license.hardware.LinuxHardwareInfo;
import com.jaltatia.ignite.license.hardware.WindowsSerialProvider;
import com.jaltatia.ignite.license.model.LicenseCheckModel;
import com.jaltatia.ignite.license.model.TumsBaseSystemModel;
import com.jaltatia.ignite.license.util.FileUtil;
import com.jaltatia.ignite.jeelib.utils.JsonUtils;
import com.jaltatia.ignite.license.util.EncodingUtil;

import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseContentException;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseNotary;
import de.schlichtherle.license.LicenseParam;
import de.schlichtherle.license.NoLicenseInstalledException;
import de.schlichtherle.license.PrivacyGuard;
import de.schlichtherle.xml.GenericCertificate;
import de.schlichtherle.xml.PersistenceService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerLicenseManager  extends LicenseManager {
	private static Logger logger = LoggerFactory.getLogger(CustomLicenseManager.class);

	/**
	 * Pattern for the timestamp encoded under the "param" preference.
	 */
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Static, so the last content loaded by install or loadLicenseContent is shared by all
	 * instances and is loadLicenseContent's fallback result.
	 */
	private static LicenseContent licenseContent=null;
	/**
	 * Holds the encoded "param" timestamp and the "code" value that validate compares with the
	 * license code.
	 */
	private Preferences pre;
	/**
	 * Read only by checkClock; setClock can replace it.
	 */
	private TimeSource clock;

	public ServerLicenseManager(LicenseParam param) {
		super(param);
		pre = param.getPreferences();
		// The clock is built over the same Preferences node that validate writes to.
		clock= new RegistryTimeSource(pre);
	}

	/**
	 * Checks the date range, signs the content and encodes the certificate as a key.
	 */
	@Override
	@SneakyThrows
	protected synchronized byte[] create(LicenseContent content, LicenseNotary notary) {
		// initialize runs before the date checks and signing; @SneakyThrows lets checked
		// exceptions from sign and cert2key escape undeclared.
		initialize(content);
		this.checkDateRange(content);
		GenericCertificate certificate = notary.sign(content);
		PrivacyGuard privacyGuard = this.getPrivacyGuard();
		return privacyGuard.cert2key(certificate);
	}

	/**
	 * Installs the key using the default notary.
	 */
    protected LicenseContent installKey(byte[] key) {
        // Protected here, so only subclasses and classes in this package can install with the
        // default notary.
        return this.install(key,this.getLicenseNotary());
    }

	/**
	 * The key and certificate are kept only after validate passes, but the static licenseContent
	 * is assigned before it runs.
	 */
	@Override
	@SneakyThrows
	protected synchronized LicenseContent install(byte[] key, LicenseNotary notary) {
		PrivacyGuard guard = this.getPrivacyGuard();
		GenericCertificate certificate = guard.key2cert(key);
		notary.verify(certificate);
		licenseContent = (LicenseContent) PersistenceService.load(certificate.getEncoded());
		this.validate(licenseContent);
		this.setLicenseKey(key);
		this.setCertificate(certificate);
		return licenseContent;
	}

	/**
	 * Reuses a cached certificate or rebuilds one from the stored key, then runs validate and
	 * caches the certificate for the next call.
	 */
	@Override
    @SneakyThrows
    protected synchronized LicenseContent verify(LicenseNotary notary){
        GenericCertificate certificate = this.getCertificate();
        LicenseContent content=null;

        if (null != certificate){
            // In this class a certificate is only cached after notary.verify, so its content needs
            // no new signature check.
            content = (LicenseContent)certificate.getContent();
        }else{
            byte[] key = this.getLicenseKey();
            if (null == key){
                throw new NoLicenseInstalledException("\u8bc1\u4e66\u4e0d\u5b58\u5728");
            }else{
                PrivacyGuard guard = this.getPrivacyGuard();
                certificate = guard.key2cert(key);
                notary.verify(certificate);
                content = (LicenseContent)PersistenceService.load(certificate.getEncoded());
            }
        }
        this.validate(content);
        this.setCertificate(certificate);
        return content;
    }
	
	/**
	 * Checks only the date range against the clock; no serial, code or "param" handling.
	 */
	public final synchronized void simpleVerify() {
	  this.verifyInstalled(this.getLicenseNotary());
	}

	@SneakyThrows
	protected synchronized LicenseContent verifyInstalled(LicenseNotary notary) {
	  GenericCertificate certificate = this.getCertificate();
	  LicenseContent content;
	  if (null != certificate) {
	    content = (LicenseContent)certificate.getContent();
	  } else {
	    byte[] key = this.getLicenseKey();
	    if (null == key) 
	      throw new NoLicenseInstalledException("\u8bc1\u4e66\u4e0d\u5b58\u5728");
	    PrivacyGuard privacy = this.getPrivacyGuard();
	    certificate = privacy.key2cert(key);
	    notary.verify(certificate);
	    content = (LicenseContent)PersistenceService.load(certificate.getEncoded());
	  } // else
	  // Uses the TimeSource rather than new Date(), and validate is not called.
	  this.checkClock(content);
	  this.setCertificate(certificate);
	  return content;
	}

	 /**
	  * Used by create. Example: a notAfter one day before notBefore fails the second test, and a
	  * null bound skips the tests that use it.
	  */
	 @SneakyThrows
	 protected synchronized void checkDateRange(LicenseContent content) {
		    Date now = new Date();
		    Date notBefore = content.getNotBefore();
		    Date notAfter = content.getNotAfter();
		    if (null != notAfter && now.after(notAfter))
		      throw new LicenseContentException("\u8bc1\u4e66\u5931\u6548\u65f6\u95f4\u4e0d\u80fd\u65e9\u4e8e\u5f53\u524d\u65f6\u95f4");
		    if (null != notBefore && null != notAfter && notAfter.before(notBefore))
		      throw new LicenseContentException("\u8bc1\u4e66\u751f\u6548\u65f6\u95f4\u4e0d\u80fd\u665a\u4e8e\u8bc1\u4e66\u5931\u6548\u65f6\u95f4");
		  }

	/**
	 * Order: date window, first-use timestamp, the "test" subject shortcut, then serial and code
	 * taken from either extra format.
	 */
	@Override
	@SneakyThrows
	protected synchronized void validate(LicenseContent content) {
		Date now = new Date();
		Date notBefore = content.getNotBefore();
		// Example: a notBefore one hour ahead of the system time fails here.
		if (null != notBefore && now.before(notBefore)) 
			throw new LicenseContentException("\u7cfb\u7edf\u65f6\u95f4\u9519\u8bef");
	    // Check expiration.
	    Date notAfter = content.getNotAfter();
	    if (null != notAfter && now.after(notAfter)) 
	    	throw new LicenseContentException("\u8bc1\u4e66\u5df2\u8fc7\u671f");
	    
		// Record the first validation time, encoded.
		if(pre.get("param", null)==null){
			// Written only once, so the earliest validation time is kept.
			Date date = new Date();
			String dateStr = format.format(date);
			pre.put("param", EncodingUtil.encode(dateStr));
		}

		// A subject of exactly "test" passes once its dates are valid, with no serial or code
		// check.
		if (content.getSubject().equals("test")) {
			return;
		}

		// Each helper parses a String extra on its own, so JSON content is converted twice per
		// validation.
		String licensedServerSerial = extractServerSerial(content);
		String licenseCode = extractLicenseCode(content);
		String currentServerSerial = getServerSerial();

		// The empty test is on the licensed serial. An empty one is rejected even on a matching
		// machine, and a null current serial against a non-empty licensed one fails as a mismatch.
		if (!StringUtils.isEmpty(licensedServerSerial)) {

			if (!licensedServerSerial.equals(currentServerSerial)) {
				throw new LicenseContentException("\u5f53\u524d\u670d\u52a1\u5668\u6ca1\u5728\u6388\u6743\u8303\u56f4\u5185");
			}

			// An empty license code lets a serial match pass alone; otherwise the "code"
			// preference must exist and be equal.
			if (!StringUtils.isEmpty(licenseCode)) {
				String localLicenseCode = pre.get("code",null);
				if (localLicenseCode != null && localLicenseCode.equals(licenseCode)) {
					return;
				} else {
					throw new LicenseContentException("\u968f\u673a\u7801\u4e0d\u5339\u914d");
				}

			} else {
				return;
			}

		} else {
			throw new LicenseContentException("\u83b7\u53d6\u670d\u52a1\u5668\u786c\u4ef6\u4fe1\u606f\u5931\u8d25");
		}
	}
	
	/**
	 * Accepts a LicenseCheckModel or a JSON String. Any other extra type throws
	 * ClassCastException, and JSON for which json2bean returns null is logged and rejected.
	 */
	@SneakyThrows
	private String extractServerSerial(LicenseContent content) {
		String serverSerial = null;
		Object obj = content.getExtra();
		if (obj instanceof LicenseCheckModel){
			serverSerial = ((LicenseCheckModel)obj).getServerSerialNumber();	
		}else{
			TumsBaseSystemModel license = JsonUtils.json2bean((String)(content.getExtra()), TumsBaseSystemModel.class);
			if (license == null) {
				logger.info("Failed to convert extra in extractServerSerialNumber method,, with extra is : {}", content.getExtra());
				throw new LicenseContentException("\u65e0\u6548\u8bc1\u4e66");
			}
			serverSerial = license.getServerSerialNumber();
		}
		return serverSerial;
	}

	@SneakyThrows
	protected synchronized void checkClock(LicenseContent content) {
	    // Check the clock's time against the not before and not after attributes of the LicenseContent.
	    Date time = this.clock.getTime();
	    // Same bounds as validate but against the TimeSource set in the constructor or by
	    // setClock.
	    Date notBefore = content.getNotBefore();
	    if (null != notBefore && time.before(notBefore)) 
	      throw new LicenseContentException("\u7cfb\u7edf\u65f6\u95f4\u9519\u8bef");
	    Date notAfter = content.getNotAfter();
	    if (null != notAfter && time.after(notAfter)) 
	      throw new LicenseContentException("\u8bc1\u4e66\u5df2\u8fc7\u671f");
	  }
	
	/**
	 * Reads the license code from either extra format with the same rules as extractServerSerial;
	 * a null or empty result makes validate skip the "code" check.
	 */
	@SneakyThrows
	private String extractLicenseCode(LicenseContent content) {
		String licenseCode = null;
		Object obj = content.getExtra();
		if (obj instanceof LicenseCheckModel){
			licenseCode = ((LicenseCheckModel)obj).getLicenseCode();	
		}else{
			TumsBaseSystemModel license = JsonUtils.json2bean((String)(content.getExtra()), TumsBaseSystemModel.class);
			if (license == null) {
				logger.info("Failed to convert extra in extractLicenseCode method, with extra is : {}", content.getExtra());
				throw new LicenseContentException("\u65e0\u6548\u8bc1\u4e66");
			}
			licenseCode = license.getLicenseCode();
		}
		
		return licenseCode;
	}

	protected String getServerSerial() {
		// No machine-serial path and no encoding: the provider's value is returned as is. Example:
		// "Windows Server" uses WindowsSerialProvider, and any name not starting with "windows"
		// uses LinuxHardwareInfo.
		String osName = System.getProperty("os.name").toLowerCase();

		HardwareInfo hi = null;
		if (osName.startsWith("windows")) {
			hi = new WindowsSerialProvider();
		} else  {
		    hi = new LinuxHardwareInfo();
        }
		return hi.getServerSerialNumber();
	}
	
	/**
	 * Public and unvalidated: returns a cached certificate's content, null when no key is stored,
	 * or freshly decoded content that is also kept in the static field; the certificate is not
	 * cached.
	 */
	public synchronized LicenseContent loadLicenseContent() {
        GenericCertificate certificate = this.getCertificate();
        
        try {
        	if (null != certificate){
    			return (LicenseContent) certificate.getContent();
    		} else {
    			byte[] key = this.getLicenseKey();
    			if (null == key) {
    				return null;
    			} else {
    				PrivacyGuard guard = this.getPrivacyGuard();
    				certificate = guard.key2cert(key);
    				this.getLicenseNotary().verify(certificate);
    				licenseContent = (LicenseContent) PersistenceService.load(certificate.getEncoded());	
    			}
    		}
        } catch (Exception e) {
        	// Errors are logged and swallowed, and the static licenseContent, possibly from an
        	// earlier load or null, is returned.
        	logger.error(e.getMessage(), e);
        }
		return licenseContent;
	}
	
	/**
	 * Returns a key file's signed content with no date, serial or code checks; any failure is
	 * printed and yields null.
	 */
	protected LicenseContent loadLicenseFromFile(String licensePath) {
        LicenseContent content=null;

        try{
            PrivacyGuard guard = this.getPrivacyGuard();
            GenericCertificate certificate= guard.key2cert(FileUtil.readFile(licensePath));
            this.getLicenseNotary().verify(certificate);
            content = (LicenseContent)PersistenceService.load(certificate.getEncoded());
        }catch (Exception e){
            e.printStackTrace();
        }
        return content;
    }

    protected LicenseCheckModel readLicenseCheckModel(String licensePath){
        final LicenseCheckModel licenseCheckModel;
        // The decoded file needs at least two comma-separated fields, license code then server
        // serial; "abc,xyz" gives code abc and serial xyz, and one field throws
        // ArrayIndexOutOfBoundsException.
        String licenseKey = EncodingUtil.decode(FileUtil.getFileContent(licensePath));
        final String[] keyArray = licenseKey.split(",");
        licenseCheckModel = new LicenseCheckModel(){
            {
                this.setLicenseCode(keyArray[0]);
                this.setServerSerialNumber(keyArray[1]);
            }
        };
        return licenseCheckModel;
    }

	public TimeSource getClock() {
		return clock;
	}

	public void setClock(TimeSource clock) {
		// Replaces the RegistryTimeSource built in the constructor for later checkClock calls.
		this.clock = clock;
	}

	/**
	 * Reuses extractServerSerial, so both extra formats work. A null or empty current serial is
	 * rejected before comparing, and a null licensed serial fails as a mismatch.
	 */
	@SneakyThrows
	public void verifyServerSerial(LicenseContent content){
		String licensedServerSerial = extractServerSerial(content);
		String currentServerSerial = getServerSerial();
		if (!StringUtils.isEmpty(currentServerSerial)) {
			if (!currentServerSerial.equals(licensedServerSerial)) {
				throw new LicenseContentException("\u5f53\u524d\u670d\u52a1\u5668\u6ca1\u5728\u6388\u6743\u8303\u56f4\u5185");
			}else {
				return;
			}
		} else {
			throw new LicenseContentException("\u83b7\u53d6\u670d\u52a1\u5668\u786c\u4ef6\u4fe1\u606f\u5931\u8d25");
		}
	}
}
