/*
 * Checks that the logged-in account is bound to the projectId in the request before running a
 * controller method marked as a site-level ApiPermission. projectAuthorityCheck takes the id from
 * the first parameter that can supply one, using getProjectId for request bodies. It then reads
 * the account and permission level from request attributes and asks
 * AuthorityEntrance.checkProjectBind. Any failure returns an error ApiResult without calling the
 * controller. Otherwise the controller runs, and anything it throws becomes SYSTEM_INTERNAL_ERROR.
 */
package com.jaltatia.ignite.jeelib.authority;

import com.jaltatia.ignite.jeelib.common.Errors;
import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.jeelib.domain.Grid;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 该切面主要用于校验：项目权限校验 当前登录的账号和带上来的projectId参数的确认是否有权限
 *
 */
@Aspect
@Order(20)
public class ProjectAuthorityCheckAspect {
	Logger logger = LoggerFactory.getLogger(ProjectAuthorityCheckAspect.class);
	
	@Autowired
	AuthorityEntrance authorityEntrance;
	
	@Pointcut("execution(* com.jaltatia..controller..*(..))")
	public void projectAuthorityCheckPointcut() {
	}
	
	/**
	 *
	 * 切面主要做以下检验： 1. 带上来的projectId类型是否是long 不是的话，返回错误 2.
	 * 带上来的projectId当前登录的用户是否有权限 无的话，返回错误
	 */
	@Around("projectAuthorityCheckPointcut() && @annotation(com.jaltatia.ignite.jeelib.authority.ApiPermission)")
	public ApiResult projectAuthorityCheck(ProceedingJoinPoint joinPoint) {
		Signature signature = joinPoint.getSignature();
		MethodSignature methodSignature = (MethodSignature)signature;
		Method targetMethod = methodSignature.getMethod();
		ApiPermission permission = targetMethod.getAnnotation(ApiPermission.class);
		
		// Any permission that is not a site API skips the lookup and goes straight to proceed.
		if (permission != null && PermissionManager.isSiteApi(permission.value())) {
			ApiResult result = new ApiResult(Errors.PROJECT_ID_INVALID);
			Parameter[] parameter = targetMethod.getParameters();
			
			if(parameter == null) return result;		//校验失败
			
			Long projectId = null;		
			
			//方法定义接口接受的参数循环
			for(int i = 0; i < parameter.length; i++) {
				Parameter parameterTemp = parameter[i];
				
				//judge if parameter annotation below include @RequestBody
				if(null == parameterTemp.getAnnotation(RequestBody.class)){
					if (null != parameterTemp.getAnnotation(RequestParam.class)) {
						//将非实体参数转换出注解后的参数名
						String paramName = parameterTemp.getAnnotation(RequestParam.class).value();
						if(paramName != null && paramName.equals("projectId")) {
							// A String such as "42" becomes 42L, while "abc" throws and yields
							// PROJECT_ID_INVALID. A Long is taken as is, even null, and any other
							// type is rejected.
							if(parameterTemp.getType().equals(String.class)) {
								try {
									projectId = Long.valueOf((String)joinPoint.getArgs()[i]);
								} catch (NumberFormatException e) {
									return result;
								}
							} else if(parameterTemp.getType().equals(Long.class)) {
								projectId = (Long)joinPoint.getArgs()[i];
							} else {
								return result;
							}
							break;
						}
						continue;
					}
					
					//request为multipart/form-data时，取到的parameter均为空值onull 需要特殊处理
					if(!(joinPoint.getArgs()[i] instanceof MultipartHttpServletRequest)) continue;				
					
					MultipartHttpServletRequest request = (MultipartHttpServletRequest)joinPoint.getArgs()[i];
					try {
						// A missing field gives Long.valueOf(null), which throws
						// NumberFormatException and so also returns PROJECT_ID_INVALID.
						projectId = Long.valueOf(request.getParameter("projectId"));
					} catch (NumberFormatException e) {
						return result;
					}
					break;
					
					
				} else {
					
					//处理grid装的参数
					Object param = joinPoint.getArgs()[i];
					Class type =parameter[i].getType();	
					
					// The first @RequestBody parameter decides; a null from getProjectId (absent,
					// unparsable or zero) rejects the call.
					projectId = getProjectId(param, type);
					if(projectId == null) {
						return result;
					}
					break;
				}
				
				
			}
			
			//当前登录账号如果没有权限
			ServletRequestAttributes sra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();				
			String account = (String)sra.getRequest().getAttribute("account-name");			
			Integer apiPermission = (Integer)sra.getRequest().getAttribute("api-permission"); 	
			ApiResult apiResult = null;
			try {
				// A missing "api-permission" attribute is treated as USER before the admin
				// check.
				apiPermission = apiPermission == null ? ApiPermission.USER : apiPermission;
				// An exception here maps to PROJECT_ID_INVALID; a null or unsuccessful result maps
				// to ACCOUNT_NO_SITE_PERMISSION_ERROR below.
				apiResult = authorityEntrance.checkProjectBind(projectId, account, PermissionManager.isAdmin(apiPermission));
			} catch (Exception e) {
				return result;
			}
			if(apiResult == null || !apiResult.isSuccess()) {
				return new ApiResult(Errors.ACCOUNT_NO_SITE_PERMISSION_ERROR);
			}
		}
		
		//尝试执行后续的拦截方法方法
		try {
			// The cast requires advised methods to return ApiResult. A ClassCastException, like
			// any Throwable from the controller, is logged by message only.
			return (ApiResult)joinPoint.proceed();
		} catch (Throwable e) {			
			logger.error(e.getMessage());
			return new ApiResult(Errors.SYSTEM_INTERNAL_ERROR);
		}
	}
	
	/**
	 * For a Grid, the id is filterAnd's "projectId" entry, which must be a String. Otherwise the
	 * id is the class's own projectId field, or siteId if that is not declared there, holding a
	 * String or a Long. Errors and zero both give null, so "0" is rejected.
	 */
	private Long getProjectId(Object param, Class type) {
		Long projectId = null;
		try {
			if(param instanceof Grid) {
				Grid grid = (Grid)param;
				Map filterAnd = grid.getFilterAnd();	
				if(filterAnd == null) return null;
				projectId = Long.valueOf((String)filterAnd.get("projectId"));
			} else {
				Field idField = null;
				try { 
					idField = type.getDeclaredField("projectId");
				} catch (Exception e) {
					idField = type.getDeclaredField("siteId");
				}
				idField.setAccessible(true);
				Object value = idField.get(param);
				//说明入参没传
				if(value == null) return null;
				
				projectId = value.getClass().equals(String.class) ? Long.valueOf((String)value) : (Long)value;
			}
		} catch (Exception e){
			return projectId == null || projectId == 0 ? null : projectId;
		} catch (Throwable e) {
			return projectId == null || projectId == 0 ? null : projectId;
		}
		
		return projectId == null || projectId == 0 ? null : projectId;
	}
}
