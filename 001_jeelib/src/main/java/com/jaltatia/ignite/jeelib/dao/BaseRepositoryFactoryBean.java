/*
 * Spring Data JPA factory bean that replaces the default repository factory with
 * BaseRepositoryFactory. The superclass drives repository creation and calls
 * createRepositoryFactory to get the factory it then uses.
 */
package com.jaltatia.ignite.jeelib.dao;

import java.io.Serializable;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactoryBean;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

/**
 * Named by @EnableRepository: builds repositories through BaseRepositoryFactory.
 */
public class BaseRepositoryFactoryBean<R extends JpaRepository<T, I>, T, I extends Serializable> extends JpaRepositoryFactoryBean<R, T, I> {

    public BaseRepositoryFactoryBean(Class<? extends R> repositoryInterface) {
        super(repositoryInterface);
    }

    @Override
    protected RepositoryFactorySupport createRepositoryFactory(EntityManager entityManager) {
        // Called with the entity manager Spring supplies; each call builds a new factory around
        // that manager.
        return new BaseRepositoryFactory<T, I>(entityManager);
    }
}
