/*
 * Builds, on each context refresh, a table from every request-mapping pattern to the ApiPermission
 * level of its handler. It serves lookups through static methods, so the filter can call them
 * without injection. The static level checks delegate to ApiPermission.Impl.
 */
package com.jaltatia.ignite.jeelib.authority;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

public class PermissionManager implements ApplicationListener<ContextRefreshedEvent>{
	private static Logger logger = LoggerFactory.getLogger(PermissionManager.class);
	/**
	 * Set only in onApplicationEvent, so getPermission must not be called before the first context
	 * refresh.
	 */
	private static PermissionManager instance;
	/**
	 * API权限map
	 */
	private HashMap<String, Integer> permissionStore = new HashMap<>();


	public static Integer getPermission(String path){
		return instance.getPermissionLocal(path);
	}
	
	public static boolean isSiteApi(int permission){
		return ApiPermission.Impl.isSiteApi(permission);
	}

	public static boolean isAdmin(int permission){
		return ApiPermission.Impl.isAdmin(permission);
	}
	
	public static boolean isUser(int permission){
		return ApiPermission.Impl.isUser(permission);
	}
	
	public static boolean isIgnore(int permission){
		return ApiPermission.Impl.isIgnore(permission);
	}
	
	public static boolean isAccountApi(int permission){
		return ApiPermission.Impl.isAccountApi(permission);
	}
	
    /**
     * Exact string lookup; returns null for any path not stored verbatim.
     */
    private Integer getPermissionLocal(String path){
        return permissionStore.get(path);
	}
	
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {    // 在这个方法可以获取到容器上下文实例
		ApplicationContext context = event.getApplicationContext() ;
		instance = context.getBean(PermissionManager.class);
		RequestMappingHandlerMapping rmhp = 
           context.getBean(RequestMappingHandlerMapping.class);
		Map<RequestMappingInfo, HandlerMethod> map = rmhp.getHandlerMethods();
		for(RequestMappingInfo info: map.keySet()){
			ApiPermission apiPermission = map.get(info).getMethodAnnotation(ApiPermission.class);
			// Handlers without the annotation are stored as IGNORE, unlike the USER default the
			// filter applies to URIs it cannot find.
			Integer permission = apiPermission == null ? ApiPermission.IGNORE : apiPermission.value();
			Set<String> paths = info.getPatternValues();
			for(String path: paths){
				// A pattern shared by several handlers keeps whichever level is put last, in the
				// map's iteration order.
				permissionStore.put(path, permission);
			}
		}
		logger.debug("API Permission : {}", permissionStore);
	}
}
