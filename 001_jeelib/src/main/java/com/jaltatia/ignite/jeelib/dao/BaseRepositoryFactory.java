package com.jaltatia.ignite.jeelib.dao;

import java.io.Serializable;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.data.repository.core.RepositoryInformation;
import org.springframework.data.repository.core.RepositoryMetadata;

/**
 * Builds every repository on BaseRepositoryImpl and adds grid metadata and exception handling
 * post-processors to each proxy.
 */
public class BaseRepositoryFactory<T,I extends Serializable> extends JpaRepositoryFactory {
    private final EntityManager em;

    private GridMetadataPostProcessor gridMetadataPostProcessor;

    public BaseRepositoryFactory(EntityManager entityManager) {
        super(entityManager);
        this.em = entityManager;
        this.gridMetadataPostProcessor = new GridMetadataPostProcessor();
        // Registered before the exception post-processor.
        this.addRepositoryProxyPostProcessor(gridMetadataPostProcessor);

        //针对异常进行统一处理
        this.addRepositoryProxyPostProcessor(new RepositoryExceptionPostProcessor());
    }

    /**
     * 为存储库的实体类型创建 {@link com.jaltatia.ignite.jeelib.dao.BaseRepositoryImpl} 实例.
     *
     * @param information metadata of the repository
     * @param entityManager
     * @return the repository instance
     */

    protected SimpleJpaRepository getTargetRepository(RepositoryInformation information,
                                                      EntityManager entityManager) {
        // Built on the EntityManager held since construction; the entityManager argument is not
        // read. The domain type is cast to T unchecked.
        return new BaseRepositoryImpl<T,I>((Class<T>)information.getDomainType(), em);
    }

    /**
     * 返回基础类。此类必须包含继承自的构造函数
     * {@link org.springframework.data.jpa.repository.support.SimpleJpaRepository} (while adding additional
     * functionality), see {@link com.jaltatia.ignite.jeelib.dao.BaseRepositoryImpl}）.
     *
     * @param metadata
     *            the metadata of the repository to create.
     * @return the base class for the given repository. Must not be {@literal null}.
     */
    @Override
    protected Class<?> getRepositoryBaseClass(RepositoryMetadata metadata) {
        // Must stay the same class that getTargetRepository instantiates.
        return BaseRepositoryImpl.class;
    }


}
